/*
 * Exposes logo URLs as a cold Flow<String?>: every collect call starts a fresh upstream collection
 * routed through PlayerViewModelMap5Collector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap5Flow(private val flow: Flow<LogicalMediaItem?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(PlayerViewModelMap5Collector(collector))
    }
}
