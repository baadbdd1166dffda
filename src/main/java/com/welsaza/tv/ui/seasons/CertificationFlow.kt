/*
 * Exposes an item flow as a certification flow; each collect call starts its own collection of the
 * source through a CertificationCollector.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CertificationFlow(private val source: Flow<LogicalMediaItem?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(CertificationCollector(collector))
    }
}
