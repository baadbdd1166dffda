/*
 * Groups watched episodes under a season number; the list defaults to empty.
 */
package com.welsaza.tv.network

data class TraktWatchedSeason(
    val number: Int,
    val episodes: List<TraktWatchedEpisode> = emptyList()
)
