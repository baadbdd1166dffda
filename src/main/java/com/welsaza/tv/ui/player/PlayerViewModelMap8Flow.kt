/*
 * Exposes durations as a cold Flow<Long?>: every collect call starts a fresh upstream collection
 * routed through PlayerViewModelMap8Collector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap8Flow(private val flow: Flow<LogicalMediaItem?>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        flow.collect(PlayerViewModelMap8Collector(collector))
    }
}
