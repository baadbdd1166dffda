/*
 * Wraps an item flow as a flow of genre display strings; each collect re-collects the source
 * through a new SeasonGenresCollector.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SeasonGenresFlow(
    private val source: Flow<LogicalMediaItem?>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(SeasonGenresCollector(collector))
    }
}
