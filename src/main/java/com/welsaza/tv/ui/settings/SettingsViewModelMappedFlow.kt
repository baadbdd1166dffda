/*
 * Turns an untyped upstream flow into a Boolean flow, re-collecting the source through
 * SettingsViewModelMappedFlowCollector on every collect.
 */
package com.welsaza.tv.ui.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsViewModelMappedFlow(private val source: Flow<Any?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(SettingsViewModelMappedFlowCollector<Any?>(collector))
    }
}
