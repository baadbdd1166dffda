/*
 * Feeds the collector the given user's recently watched movies, or one empty list when the user is
 * null.
 */
package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun MoviesViewModel.emitRecentlyWatchedMovies(
    collector: FlowCollector<List<LogicalMediaItem>>,
    user: User?,
) {
    collector.emitAll(
        user?.let {
            // The query gets the user id, 20 and 30 * 1000L, which is 30000, and its lists pass
            // through RecentlyWatchedMoviesFlow bound to the same user.
            RecentlyWatchedMoviesFlow(
                mediaItemDao.observeRecentlyWatchedMovies(
                    it.id,
                    20,
                    30 * 1000L,
                ),
                it,
            )
        } ?: flowOf(emptyList()),
    )
}
