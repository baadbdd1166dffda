/*
 * Reduces each emitted source list to its first REALDEBRID-typed source in list order, emitting
 * null downstream when the list has none.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import kotlinx.coroutines.flow.FlowCollector

class RealDebridSourceFlowCollector(private val collector: FlowCollector<SourceInstance?>) : FlowCollector<List<SourceInstance>> {
    override suspend fun emit(value: List<SourceInstance>) {
        collector.emit(value.firstOrNull { it.sourceType == SourceType.REALDEBRID })
    }
}
