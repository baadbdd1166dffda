/*
 * Each upstream value must be a List<SourceInstance>; the collector emits its first entry with
 * sourceType ALLDEBRID, or null when the list is empty or nothing matches.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import kotlinx.coroutines.flow.FlowCollector

class SettingsViewModelAllDebridFlowCollector<T>(
    private val downstream: FlowCollector<SourceInstance?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as List<SourceInstance>).find { it.sourceType == SourceType.ALLDEBRID })
    }
}
