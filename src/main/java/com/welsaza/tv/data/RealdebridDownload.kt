/*
 * Holds one download entry parsed by Gson, where the JSON key "added" maps to the nullable
 * addedDate.
 */
package com.welsaza.tv.data

import com.google.gson.annotations.SerializedName

data class RealdebridDownload(
    val id: String,
    val filename: String,
    @SerializedName("added")
    val addedDate: String?,
    val link: String,
    val download: String
)
