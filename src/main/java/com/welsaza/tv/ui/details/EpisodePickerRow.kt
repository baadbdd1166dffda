/*
 * A picker row is either a labelled season header or one episode, identified by show TMDB id,
 * season and episode number.
 */
package com.welsaza.tv.ui.details

/**
 * One row in the TV-show episode picker.
 */
sealed class EpisodePickerRow {

    data class SeasonHeader(
            val seasonNumber: Int,
            val label: String,
    ) : EpisodePickerRow()

    data class EpisodeRow(
            val showTmdbId: Int,
            val seasonNumber: Int,
            val episodeNumber: Int,
            val title: String,
    ) : EpisodePickerRow()
}
