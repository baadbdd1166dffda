/*
 * Exposes a LogicalMediaItem flow as a flow of preferred file ids by wrapping each downstream
 * collector in PreferredFileIdCollector.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PreferredFileIdFlow(
    private val upstream: Flow<LogicalMediaItem?>,
) : Flow<Long?> {
    /**
     * Each collect call collects upstream anew, so every collector gets its own subscription.
     */
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(PreferredFileIdCollector(collector))
    }
}
