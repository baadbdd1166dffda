/*
 * Records one watched episode by number, with Gson reading last_watched_at into lastWatchedAt.
 */
package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

data class TraktWatchedEpisode(
    val number: Int,
    val plays: Int,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null
)
