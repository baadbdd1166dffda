package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.scopedToUser
import com.welsaza.tv.util.CertificationMapper

import kotlinx.coroutines.flow.FlowCollector

/**
 * Scopes each emitted list of recently watched movies to [user] and drops the movies
 * that user's age restriction does not allow before passing it on to [downstream].
 */
internal class RecentlyWatchedMoviesCollector(
    private val downstream: FlowCollector<List<LogicalMediaItem>>,
    private val user: User,
) : FlowCollector<List<LogicalMediaItem>> {
    override suspend fun emit(value: List<LogicalMediaItem>) {
        // Admins have no age limit.
        val avail = if (user.isAdmin) null else user.ageRestrictionLevel
        // Unlike movieItems, nothing is deduplicated by id here. An empty result is still emitted,
        // so downstream sees the cleared list.
        downstream.emit(
            value.scopedToUser(user.id).filter { movie ->
                CertificationMapper.isAllowed(movie.metadata?.certificationCountry, movie.metadata?.certification, avail)
            },
        )
    }
}
