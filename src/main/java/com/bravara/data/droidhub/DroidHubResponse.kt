/*
 * Gson model holding a version code and version name read from JSON.
 */
package com.bravara.data.droidhub

import com.google.gson.annotations.SerializedName

data class DroidHubResponse(
  @SerializedName("versionCode") val versionCode: Int,
  @SerializedName("versionName") val versionName: String
)
