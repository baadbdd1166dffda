package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "added" maps to addedDate; filename and link may be missing.
 */
data class RealdebridDownload(
    val id: String,
    val filename: String?,
    @SerializedName("added") val addedDate: String?,
    val link: String?,
    val download: String?
)
