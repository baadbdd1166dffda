/*
 * Regroups each flat item list into a map from season number to that season's episodes, with
 * seasons in ascending order.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector
import java.util.SortedMap

class SeasonsByNumberCollector(private val collector: FlowCollector<SortedMap<Int, List<LogicalMediaItem>>>) : FlowCollector<List<LogicalMediaItem>> {
    /**
     * Items without a season number are dropped, and a repeated id keeps only its first
     * occurrence; for example, items in seasons 2, 1, 2 produce keys 1 then 2.
     */
    override suspend fun emit(value: List<LogicalMediaItem>) {
        // Groups distinct items that have a season number by season, each season sorted
        collector.emit(
            value.filter { it.item.seasonNumber != null }
                .distinctBy { it.item.id }
                .groupBy { it.item.seasonNumber!! }
                .mapValues { (_, list) ->
                    list.sortedBy { it.item.episodeNumber }
                }
                .toSortedMap()
        )
    }
}
