/*
 * Wraps an item flow as a flow of title strings, re-collecting the source through a new
 * SeasonTitleCollector on each collect.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SeasonTitleFlow(
    private val source: Flow<LogicalMediaItem?>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(SeasonTitleCollector(collector))
    }
}
