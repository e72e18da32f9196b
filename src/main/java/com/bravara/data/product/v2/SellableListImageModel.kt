/*
 * Image resource with thumbnail and original URLs and a display position. All three are nullable
 * and default to null, so callers must check each one.
 */
package com.bravara.data.product.v2

import annotations.ResourceType
import resources.Resource
import com.google.gson.annotations.SerializedName

@ResourceType(type = "image")
data class SellableListImageModel(
  @SerializedName("thumbnail_url")
  val thumbnailUrl: String? = null,
  @SerializedName("original_url")
  val originalUrl: String? = null,
  @SerializedName("display_position")
  val displayPosition: Int? = null
) : Resource()
