/*
 * Sellable resource for list display. Title, SKU code and type have no defaults; product and full
 * titles are optional. Its image, parent product and stock level are relationships.
 */
package com.bravara.data.product.v2

import annotations.Relationship
import annotations.ResourceType
import resources.Resource
import com.google.gson.annotations.SerializedName

@ResourceType(type = "sellable")
data class SellableListModel(
  @SerializedName("title") val title: String,
  @SerializedName("product_title") val productTitle: String? = null,
  @SerializedName("full_title") val fullTitle: String? = null,
  @SerializedName("sku_code") val skuCode: String,
  @SerializedName("type") val type: SellableType
) : Resource() {

  /**
   * Null until set, so a sellable without a main image keeps it null.
   */
  @Relationship(name = "main_image")
  var mainImage: SellableListImageModel? = null

  @Relationship(name = "product")
  var product: SellableListProduct? = null

  @Relationship(name = "sellable_stock_level")
  var sellableStockLevel: SellableStockLevelModel? = null
}
