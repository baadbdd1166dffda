/*
 * Presents a flow of source-instance lists as a flow of distinct source-type sets by wrapping each
 * collector in SourceTypeSetCollector. An empty list yields an empty set.
 */
package com.welsaza.tv

import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SourceTypeSetFlow(private val source: Flow<List<SourceInstance>>) : Flow<Set<SourceType>> {
    override suspend fun collect(collector: FlowCollector<Set<SourceType>>) {
        source.collect(SourceTypeSetCollector(collector))
    }
}
