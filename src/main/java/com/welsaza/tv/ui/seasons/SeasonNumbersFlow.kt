/*
 * Exposes a season map flow as a flow of season number lists, and collects the source again
 * through a SeasonNumbersCollector for each collector.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeasonNumbersFlow(private val source: Flow<Map<Int, List<LogicalMediaItem>>>) : Flow<List<Int>> {
    override suspend fun collect(collector: FlowCollector<List<Int>>) {
        source.collect(SeasonNumbersCollector(collector))
    }
}
