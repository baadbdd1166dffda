package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * progress is a percentage, 0 to 100; pausedAt keeps the raw ISO 8601 string.
 */
data class TraktPlaybackMovie(
    val progress: Double,
    @SerializedName("paused_at") val pausedAt: String? = null,
    val movie: TraktMovie
)
