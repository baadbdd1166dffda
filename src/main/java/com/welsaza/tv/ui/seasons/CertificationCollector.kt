/*
 * Maps each emitted item to its metadata certification, and emits null when the item or its
 * metadata is null.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

class CertificationCollector(private val collector: FlowCollector<String?>) : FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        collector.emit(value?.metadata?.certification)
    }
}
