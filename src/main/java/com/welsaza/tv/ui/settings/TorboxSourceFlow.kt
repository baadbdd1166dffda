package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each upstream list of sources to the first TorBox instance, or null when there is none.
class TorboxSourceFlow(private val upstream: Flow<List<SourceInstance>>) : Flow<SourceInstance?> {
    /**
     * Each collect call starts its own collection of upstream. One value is emitted per upstream
     * list, and repeated nulls are not filtered out.
     */
    override suspend fun collect(collector: FlowCollector<SourceInstance?>) {
        upstream.collect(TorboxSourceFlowCollector(collector))
    }
}
