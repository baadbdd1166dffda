package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * name is the path inside the download; shortName is its last segment.
 */
data class TorboxFile(
    val id: Int,
    val name: String?,
    @SerializedName("short_name") val shortName: String?,
    val size: Long
)
