/*
 * Maps each list of source instances to the set of their types. Duplicates collapse: two SMB
 * entries and one REALDEBRID give {SMB, REALDEBRID}.
 */
package com.welsaza.tv

import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import kotlinx.coroutines.flow.FlowCollector

class SourceTypeSetCollector(private val downstream: FlowCollector<Set<SourceType>>) : FlowCollector<List<SourceInstance>> {
    override suspend fun emit(value: List<SourceInstance>) {
        downstream.emit(value.map { it.sourceType }.toSet())
    }
}
