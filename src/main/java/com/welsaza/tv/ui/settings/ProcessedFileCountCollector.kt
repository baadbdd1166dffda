/*
 * Turns each sync progress update into one processed-file count for the wrapped collector.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.sync.SyncProgress
import kotlinx.coroutines.flow.FlowCollector

class ProcessedFileCountCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<SyncProgress> {
    override suspend fun emit(value: SyncProgress) {
        // Any status other than FETCHING_METADATA emits 0, so a progress value with
        // processedFileCount 7 in another status becomes 0.
        val count = if (value.status == SyncProgress.SyncStatus.FETCHING_METADATA) {
            value.processedFileCount
        } else {
            0
        }
        collector.emit(count)
    }
}
