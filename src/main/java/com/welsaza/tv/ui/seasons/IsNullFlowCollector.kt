/*
 * Adapts a boolean collector to accept nullable media items, forwarding one boolean per item.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

class IsNullFlowCollector(private val unsafeFlow: FlowCollector<Boolean>) : FlowCollector<LogicalMediaItem?>{
    override suspend fun emit(value: LogicalMediaItem?) {
        // Null yields true, and any non-null item yields false.
        unsafeFlow.emit(value == null)
    }
}
