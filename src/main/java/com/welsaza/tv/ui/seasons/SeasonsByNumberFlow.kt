/*
 * Turns a flow of item lists into a flow of sorted season maps, and regroups every emitted list
 * through a new SeasonsByNumberCollector on each collect.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.util.SortedMap

class SeasonsByNumberFlow(private val source: Flow<List<LogicalMediaItem>>) : Flow<SortedMap<Int, List<LogicalMediaItem>>> {
    override suspend fun collect(collector: FlowCollector<SortedMap<Int, List<LogicalMediaItem>>>) {
        source.collect(SeasonsByNumberCollector(collector))
    }
}
