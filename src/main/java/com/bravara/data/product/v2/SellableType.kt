/*
 * Sellable kinds; each constant's stored string matches its JSON name.
 */
package com.bravara.data.product.v2

import com.google.gson.annotations.SerializedName

enum class SellableType(val sellableType: String) {
  @SerializedName("ProductVariant") PRODUCT_VARIANT("ProductVariant"),
  @SerializedName("Kit") KIT("Kit")
}
