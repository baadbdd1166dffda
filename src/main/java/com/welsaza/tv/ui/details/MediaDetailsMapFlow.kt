/*
 * Wraps an upstream item flow so that every collect routes its items through a
 * MediaDetailsMapCollector, which keeps only the given user's state before the caller's collector
 * receives them.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MediaDetailsMapFlow(
    private val upstream: Flow<LogicalMediaItem?>,
    private val userId: String?
) : Flow<LogicalMediaItem?> {
    override suspend fun collect(collector: FlowCollector<LogicalMediaItem?>): Unit {
        upstream.collect(MediaDetailsMapCollector(collector, userId))
    }
}
