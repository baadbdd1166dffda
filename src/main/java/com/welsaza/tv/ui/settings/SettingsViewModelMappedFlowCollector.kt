/*
 * Each upstream value must be a SyncProgress; it emits true only while status is
 * FETCHING_METADATA, false otherwise, and equal results are not filtered.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.sync.SyncProgress
import kotlinx.coroutines.flow.FlowCollector

class SettingsViewModelMappedFlowCollector<T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as SyncProgress).status == SyncProgress.SyncStatus.FETCHING_METADATA)
    }
}
