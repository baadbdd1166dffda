package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a Flow of source lists to only the SMB and WebDAV sources.
 */
class RemoteSourcesFlow(
    private val flow: Flow<List<SourceInstance>>
) : Flow<List<SourceInstance>> {
    /**
     * Each upstream list produces exactly one filtered list, even when the filter leaves it empty.
     */
    override suspend fun collect(collector: FlowCollector<List<SourceInstance>>) {
        flow.collect(RemoteSourcesCollector(collector))
    }
}
