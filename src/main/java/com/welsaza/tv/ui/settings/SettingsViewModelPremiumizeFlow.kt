/*
 * Exposes an untyped upstream flow as SourceInstance? values: each collect re-collects the source
 * through SettingsViewModelPremiumizeFlowCollector, one output per upstream value.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsViewModelPremiumizeFlow(
    private val source: Flow<Any?>
) : Flow<SourceInstance?> {
    override suspend fun collect(collector: FlowCollector<SourceInstance?>) {
        source.collect(SettingsViewModelPremiumizeFlowCollector<Any?>(collector))
    }
}
