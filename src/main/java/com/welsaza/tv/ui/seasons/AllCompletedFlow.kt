/*
 * Exposes a season map flow as a Boolean flow; each collect call collects the source again through
 * a new AllCompletedCollector.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AllCompletedFlow(private val source: Flow<Map<Int, List<LogicalMediaItem>>>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(AllCompletedCollector(collector))
    }
}
