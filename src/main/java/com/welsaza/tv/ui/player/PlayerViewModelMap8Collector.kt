/*
 * Forwards durationMs from each item's user state, emitting null when either the item or its user
 * state is null.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap8Collector(private val collector: FlowCollector<Long?>) : FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        collector.emit(value?.userState?.durationMs)
    }
}
