/*
 * Exposes an untyped upstream flow as LayoutViewType values: each collect re-collects the source,
 * and SettingsViewModelLayoutFlowCollector converts every value.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.LayoutViewType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsViewModelLayoutFlow(private val source: Flow<Any?>) : Flow<LayoutViewType> {
    override suspend fun collect(collector: FlowCollector<LayoutViewType>) {
        source.collect(SettingsViewModelLayoutFlowCollector<Any?>(collector))
    }
}
