/*
 * Turns a flow of nullable LogicalMediaItem into a Flow<Int>; each collect call re-collects the
 * upstream flow through a PlayerViewModelMap3Collector that wraps the downstream collector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap3Flow(private val flow: Flow<LogicalMediaItem?>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(PlayerViewModelMap3Collector(collector))
    }
}
