/*
 * Wraps an item flow so that each collection forwards, for each item, whether resume is offered as
 * ResumeAvailableCollector decides.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ResumeAvailableFlow(private val upstream: Flow<LogicalMediaItem?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ResumeAvailableCollector(collector))
    }
}
