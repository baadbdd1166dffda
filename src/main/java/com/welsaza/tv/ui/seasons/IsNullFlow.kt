/*
 * Maps a stream of nullable media items to a stream of booleans that report whether each item is
 * absent.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsNullFlow(private val unsafeTransform: Flow<LogicalMediaItem?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts a new collection of the source and wraps the downstream collector.
        unsafeTransform.collect(IsNullFlowCollector(collector))
    }
}
