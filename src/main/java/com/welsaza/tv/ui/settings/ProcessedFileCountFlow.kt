package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.sync.SyncProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a Flow<SyncProgress> to Flow<Int> that emits the processed file count
 * during FETCHING_METADATA status, otherwise 0.
 */
class ProcessedFileCountFlow(
    private val flow: Flow<SyncProgress>
) : Flow<Int> {
    /**
     * Each collect starts a fresh collection of the upstream flow with its own wrapper, so
     * separate collectors share no state.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(ProcessedFileCountCollector(collector))
    }
}
