/*
 * Download reply holding the file link, an optional file name and a remaining count.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class OpenSubtitlesDownloadResponse(
    val link: String = "",
    @SerializedName("file_name") val fileName: String? = null,
    val remaining: Int = 0
)
