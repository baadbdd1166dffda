/*
 * Returns true only when the season map and the episode list both hold at least one entry.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem

private suspend fun hasSeasonsAndEpisodes(pair: Pair<Map<Int, List<LogicalMediaItem>>, List<LogicalMediaItem>>): Boolean {
    val (seasons, episodes) = pair
    return seasons.isNotEmpty() && episodes.isNotEmpty()
}
