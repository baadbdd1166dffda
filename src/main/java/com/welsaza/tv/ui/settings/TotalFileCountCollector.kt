/*
 * Turns each sync progress update into one total-file count for the wrapped collector.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.sync.SyncProgress
import kotlinx.coroutines.flow.FlowCollector

class TotalFileCountCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<SyncProgress> {
    override suspend fun emit(value: SyncProgress) {
        // Any status other than FETCHING_METADATA emits 0, so a progress value with totalFileCount
        // 40 in another status becomes 0.
        val count = if (value.status == SyncProgress.SyncStatus.FETCHING_METADATA) {
            value.totalFileCount
        } else {
            0
        }
        collector.emit(count)
    }
}
