/*
 * Picks the episodes of the selected season, or an empty list when no season is selected or that
 * season has no entry.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem

internal fun selectedSeasonEpisodes(
    episodesBySeason: Map<Int, List<LogicalMediaItem>>,
    selectedSeasonNumber: Int?,
): List<LogicalMediaItem> = selectedSeasonNumber?.let { episodesBySeason[it] }.orEmpty()
