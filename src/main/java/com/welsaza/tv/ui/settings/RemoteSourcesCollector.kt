/*
 * Forwards each source list downstream, keeping only SMB and WEBDAV entries.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import kotlinx.coroutines.flow.FlowCollector

class RemoteSourcesCollector(
    private val collector: FlowCollector<List<SourceInstance>>
) : FlowCollector<List<SourceInstance>> {
    override suspend fun emit(value: List<SourceInstance>) {
        // Input order is kept; LOCAL and any other types are dropped, and an empty result is still
        // emitted.
        val list = value.filter { it.sourceType == SourceType.SMB || it.sourceType == SourceType.WEBDAV }
        collector.emit(list)
    }
}
