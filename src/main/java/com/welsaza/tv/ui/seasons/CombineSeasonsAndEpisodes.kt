/*
 * Returns the season map and episode list unchanged as a single pair, with no merging or
 * filtering.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem

private suspend fun combineSeasonsAndEpisodes(
    seasons: Map<Int, List<LogicalMediaItem>>,
    episodes: List<LogicalMediaItem>
): Pair<Map<Int, List<LogicalMediaItem>>, List<LogicalMediaItem>> {
    return seasons to episodes
}
