/*
 * Stock-level resource carrying six stock totals for a sellable, each read from its own JSON key.
 */
package com.bravara.data.product.v2

import annotations.ResourceType
import resources.Resource
import com.google.gson.annotations.SerializedName

/**
 * Available and physical totals are nullable with null defaults, while the other four default to
 * zero. A missing available or physical level must therefore be handled apart from a zero.
 */
@ResourceType(type = "sellable_stock_level")
data class SellableStockLevelModel(
  @SerializedName("total_allocated_stock_level")
  val totalAllocatedStockLevel: Int = 0,
  @SerializedName("total_available_stock_level")
  val totalAvailableStockLevel: Int? = null,
  @SerializedName("total_incoming_stock_level")
  val totalIncomingStockLevel: Int = 0,
  @SerializedName("total_physical_stock_level")
  val totalPhysicalStockLevel: Int? = null,
  @SerializedName("total_transit_incoming_stock_level")
  val totalTransitIncomingStockLevel: Int = 0,
  @SerializedName("total_transit_outgoing_stock_level")
  val totalTransitOutgoingStockLevel: Int = 0
) : Resource()
