/*
 * Wraps an item flow so that each collection maps every emitted item to its watched fraction
 * through ProgressCollector.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProgressFlow(private val upstream: Flow<LogicalMediaItem?>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(ProgressCollector(collector))
    }
}
