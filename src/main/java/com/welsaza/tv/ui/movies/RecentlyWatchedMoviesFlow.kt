/*
 * Wraps a flow of movie lists so each collection hands the upstream values to a
 * RecentlyWatchedMoviesCollector bound to the downstream collector and this user.
 */
package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentlyWatchedMoviesFlow(
    private val flow: Flow<List<LogicalMediaItem>>,
    private val user: User,
) : Flow<List<LogicalMediaItem>> {
    override suspend fun collect(collector: FlowCollector<List<LogicalMediaItem>>) {
        // A new collector is built on every collect call, so separate collections share none of
        // its state.
        flow.collect(RecentlyWatchedMoviesCollector(collector, user))
    }
}
