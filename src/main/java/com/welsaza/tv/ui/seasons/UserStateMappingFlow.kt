/*
 * A flow that collects the source each time it is collected and passes every emitted list through
 * UserStateMappingCollector, so collectors see only the given user's state.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class UserStateMappingFlow(
    private val source: Flow<List<LogicalMediaItem>>,
    private val userId: String?
) : Flow<List<LogicalMediaItem>> {
    override suspend fun collect(collector: FlowCollector<List<LogicalMediaItem>>) {
        source.collect(UserStateMappingCollector(collector, userId))
    }
}
