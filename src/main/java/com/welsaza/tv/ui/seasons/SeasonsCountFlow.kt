/*
 * Exposes an item flow as a season count flow, and collects the source again through a
 * SeasonsCountCollector for each collector.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeasonsCountFlow(private val source: Flow<LogicalMediaItem?>) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        source.collect(SeasonsCountCollector(collector))
    }
}
