/*
 * Exposes items as a season-number stream; each collection starts a fresh upstream collection
 * routed through SeasonNumberCollector.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

class SeasonNumberFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<LogicalMediaItem?>
) : kotlinx.coroutines.flow.Flow<Int?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Int?>) {
        upstream.collect(SeasonNumberCollector(collector))
    }
}
