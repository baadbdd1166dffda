/*
 * Wraps an item flow so that each collection maps every emitted item to a remaining-time label
 * through TimeLeftCollector.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TimeLeftFlow(private val upstream: Flow<LogicalMediaItem?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(TimeLeftCollector(collector))
    }
}
