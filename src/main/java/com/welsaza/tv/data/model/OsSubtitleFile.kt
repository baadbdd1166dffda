/*
 * Subtitle file entry: fileId is 0 and fileName null when absent.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class OsSubtitleFile(
    @SerializedName("file_id") val fileId: Int = 0,
    @SerializedName("file_name") val fileName: String? = null
)
