/*
 * Emits the season numbers of each received map as a list, in the map's own key iteration order.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

class SeasonNumbersCollector(private val collector: FlowCollector<List<Int>>) : FlowCollector<Map<Int, List<LogicalMediaItem>>> {
    override suspend fun emit(value: Map<Int, List<LogicalMediaItem>>) {
        collector.emit(value.keys.toList())
    }
}
