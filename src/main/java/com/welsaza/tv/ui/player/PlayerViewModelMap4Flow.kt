/*
 * Exposes item titles as a cold Flow<String?>: every collect call starts a fresh upstream
 * collection routed through PlayerViewModelMap4Collector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap4Flow(private val flow: Flow<LogicalMediaItem?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(PlayerViewModelMap4Collector(collector))
    }
}
