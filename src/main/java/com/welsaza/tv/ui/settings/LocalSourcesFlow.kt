package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a Flow of source lists to only the local sources.
 */
class LocalSourcesFlow(
    private val flow: Flow<List<SourceInstance>>
) : Flow<List<SourceInstance>> {
    /**
     * Errors from the upstream flow or the downstream collector propagate out of collect
     * unchanged.
     */
    override suspend fun collect(collector: FlowCollector<List<SourceInstance>>) {
        flow.collect(LocalSourcesCollector(collector))
    }
}
