package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.sync.SyncProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a Flow<SyncProgress> to Flow<Int> that emits the total file count
 * during FETCHING_METADATA status, otherwise 0.
 */
class TotalFileCountFlow(
    private val flow: Flow<SyncProgress>
) : Flow<Int> {
    /**
     * Nothing runs until collect is called, and cancelling that call also stops the upstream
     * collection.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(TotalFileCountCollector(collector))
    }
}
