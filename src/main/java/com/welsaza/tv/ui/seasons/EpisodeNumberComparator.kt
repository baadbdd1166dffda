/*
 * Orders items by ascending episode number, and items with no number sort after every numbered
 * item.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem

private class EpisodeNumberComparator : Comparator<LogicalMediaItem> {
    override fun compare(a: LogicalMediaItem, b: LogicalMediaItem): Int {
        // A missing number becomes Int.MAX_VALUE, so episode 3 sorts before it, and two missing
        // numbers compare as equal.
        return compareValues(
            a.item.episodeNumber ?: Int.MAX_VALUE,
            b.item.episodeNumber ?: Int.MAX_VALUE
        )
    }
}
