/*
 * Exposes subtitle flags as a cold Flow<Boolean>: every collect call starts a fresh upstream
 * collection routed through PlayerViewModelMap9Collector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap9Flow(private val flow: Flow<LogicalMediaItem?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(PlayerViewModelMap9Collector(collector))
    }
}
