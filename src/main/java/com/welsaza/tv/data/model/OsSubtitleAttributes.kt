/*
 * Gson-mapped subtitle attributes. Snake_case JSON keys map through @SerializedName. Every
 * parameter has a default, so keys missing from the JSON keep usable values.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class OsSubtitleAttributes(
    val language: String = "",
    val release: String? = null,
    val ratings: Double = 0.0,
    @SerializedName("download_count") val downloadCount: Int = 0,
    @SerializedName("hearing_impaired") val hearingImpaired: Boolean = false,
    @SerializedName("foreign_parts_only") val foreignPartsOnly: Boolean = false,
    val files: List<OsSubtitleFile> = emptyList()
)
