package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * A show or episode image; iso6391 is null for an image without text.
 */
data class TmdbImageDetail(
    @SerializedName("file_path") val filePath: String?,
    @SerializedName("iso_639_1") val iso6391: String?
)
