/*
 * Channel resource linked from an order, with a name and a type code.
 */
package com.bravara.data.order.v2

import annotations.ResourceType
import resources.Resource
import com.google.gson.annotations.SerializedName
import channels.ChannelTypeCode

@ResourceType(type = "channel")
data class OrderListModelChannel(
  @SerializedName("name") val name: String = "",
  @SerializedName("type_code") val typeCode: ChannelTypeCode = ChannelTypeCode.PHONE
) : Resource()
