/*
 * Product resource that a sellable links to, exposing only an optional title.
 */
package com.bravara.data.product.v2

import annotations.ResourceType
import resources.Resource
import com.google.gson.annotations.SerializedName

@ResourceType(type = "product")
data class SellableListProduct(
  @SerializedName("title")
  val title: String? = null) : Resource()
