/*
 * Forwards the subtitlesEnabled flag, defaulting to false when the item or its user state is null,
 * so downstream never sees null.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap9Collector(private val collector: FlowCollector<Boolean>) : FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        collector.emit(value?.userState?.subtitlesEnabled ?: false)
    }
}
