package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * A torrent, usenet or web download. createdAt and updatedAt are ISO 8601 strings.
 */
data class TorboxDownload(
    val id: Int,
    val name: String?,
    @SerializedName("download_finished") val downloadFinished: Boolean,
    @SerializedName("download_present") val downloadPresent: Boolean,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("updated_at") val updatedAt: String?,
    val files: List<TorboxFile>?
)
