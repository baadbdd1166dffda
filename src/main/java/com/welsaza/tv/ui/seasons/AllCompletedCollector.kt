/*
 * Turns each season-to-episodes map it receives into one Boolean and forwards it downstream.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

class AllCompletedCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Map<Int, List<LogicalMediaItem>>> {
    override suspend fun emit(value: Map<Int, List<LogicalMediaItem>>) {
        val allEpisodes = value.values.flatten()
        // An empty map gives false, and an episode with no user state counts as not completed.
        collector.emit(allEpisodes.isNotEmpty() && allEpisodes.all { it.userState?.isCompleted == true })
    }
}
