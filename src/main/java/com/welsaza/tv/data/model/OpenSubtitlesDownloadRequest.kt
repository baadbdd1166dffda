/*
 * Request body carrying one subtitle file id, serialized by Gson as file_id.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class OpenSubtitlesDownloadRequest(
    @SerializedName("file_id") val fileId: Int
)
