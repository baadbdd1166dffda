package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * progress is a percentage, 0 to 100; the episode is identified by season and number under show.
 */
data class TraktPlaybackEpisode(
    val progress: Double,
    @SerializedName("paused_at") val pausedAt: String? = null,
    val show: TraktShow,
    val episode: TraktScrobbleEpisode
)
