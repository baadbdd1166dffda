/*
 * Maps each emitted item to its metadata season count, and emits null when the item or its
 * metadata is null.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

class SeasonsCountCollector(private val collector: FlowCollector<Int?>) : FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        collector.emit(value?.metadata?.numberOfSeasons)
    }
}
