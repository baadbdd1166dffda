/*
 * Wraps a list of still images returned as the JSON field "stills".
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class TmdbStillImageResponse(
    @SerializedName("stills") val stills: List<TmdbImageDetail>
)
