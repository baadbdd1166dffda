package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

// ---- Watched Items ----

data class TraktWatchedMovie(
    val plays: Int,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    val movie: TraktMovie
)
