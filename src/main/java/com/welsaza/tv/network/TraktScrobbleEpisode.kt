package com.welsaza.tv.network

/**
 * A Trakt episode; within a show, season and number identify it, so ids may be null.
 */
data class TraktScrobbleEpisode(
    val season: Int,
    val number: Int,
    val ids: TraktIds? = null
)
