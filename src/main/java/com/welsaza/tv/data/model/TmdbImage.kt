package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * A movie image; language is null for an image without text.
 */
data class TmdbImage(
    @SerializedName("file_path") val filePath: String?,
    @SerializedName("iso_639_1") val language: String?
)
