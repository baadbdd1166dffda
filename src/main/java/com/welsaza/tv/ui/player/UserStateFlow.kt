/*
 * Applies per-user state filtering to a source flow by collecting the source through a
 * UserStateCollector each time it is collected.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserStateFlow(
    private val source: Flow<LogicalMediaItem?>,
    private val userId: String?,
) : Flow<LogicalMediaItem?> {
    override suspend fun collect(collector: FlowCollector<LogicalMediaItem?>) {
        source.collect(UserStateCollector(collector, userId))
    }
}
