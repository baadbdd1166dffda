/*
 * Maps a flow of nullable LogicalMediaItem to their MediaItemType; each collect call re-collects
 * upstream through a new PlayerViewModelMap6Collector wrapping the downstream collector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap6Flow(private val flow: Flow<LogicalMediaItem?>) : Flow<MediaItemType?> {
    override suspend fun collect(collector: FlowCollector<MediaItemType?>) {
        flow.collect(PlayerViewModelMap6Collector(collector))
    }
}
