/*
 * Each upstream value must be a List<SourceInstance>; the collector emits the first entry whose
 * sourceType is GOOGLE_DRIVE, or null for an empty list or no match.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import kotlinx.coroutines.flow.FlowCollector

class SettingsViewModelGoogleDriveFlowCollector<T>(
    private val downstream: FlowCollector<SourceInstance?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as List<SourceInstance>).find { it.sourceType == SourceType.GOOGLE_DRIVE })
    }
}
