/*
 * Forwards each source list downstream with every entry whose type is not LOCAL removed.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import kotlinx.coroutines.flow.FlowCollector

class LocalSourcesCollector(
    private val collector: FlowCollector<List<SourceInstance>>
) : FlowCollector<List<SourceInstance>> {
    override suspend fun emit(value: List<SourceInstance>) {
        // An empty input, or one with no LOCAL sources, still emits an empty list instead of
        // skipping the update.
        val list = value.filter { it.sourceType == SourceType.LOCAL }
        collector.emit(list)
    }
}
