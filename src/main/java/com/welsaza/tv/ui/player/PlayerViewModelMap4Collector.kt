/*
 * Forwards each item's metadata title downstream, emitting null whenever the item itself or its
 * metadata is null.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap4Collector(private val collector: FlowCollector<String?>) : FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        collector.emit(value?.metadata?.title)
    }
}
