/*
 * Forwards the type of each item's underlying entity downstream, emitting null when either the
 * item or its entity is null.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap6Collector(private val collector: FlowCollector<MediaItemType?>) : FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        collector.emit(value?.item?.type)
    }
}
