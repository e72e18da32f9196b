/*
 * Order resource with a number, a creation time, an optional channel and the orders it was merged
 * from.
 */
package com.bravara.data.order.v2

import annotations.Relationship
import annotations.ResourceType
import resources.Resource
import com.google.gson.annotations.SerializedName
import java.util.Date

@ResourceType(type = "order")
data class MergedOrderModel(
  @SerializedName("number")
  val number: String = "",
  @SerializedName("created_at")
  val createdAt: Date = Date()
) : Resource() {

  @Relationship(name = "channel")
  var channel: OrderListModelChannel? = null

  /**
   * Holds orders of this same type and starts as an empty list, not null.
   */
  @Relationship(name = "merged_from")
  var mergedFrom: List<MergedOrderModel> = emptyList()
}
