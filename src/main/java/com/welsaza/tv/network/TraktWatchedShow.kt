/*
 * Nests a show's watch history as seasons, then episodes, with play count and last_watched_at
 * time.
 */
package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

data class TraktWatchedShow(
    val plays: Int,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    val show: TraktShow,
    val seasons: List<TraktWatchedSeason> = emptyList()
)
