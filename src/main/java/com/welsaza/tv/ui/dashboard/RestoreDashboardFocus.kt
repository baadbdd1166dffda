/*
 * Puts D-pad focus back on the dashboard row that was last focused (0 continue watching, 1 movies,
 * 2 episodes, 3 favourites). It scrolls that row into view, writes the row's saved item index into
 * its pending-focus state, then asks the row's requester for focus. If that row is empty, it falls
 * back to the first non-empty row at item 0.
 */
package com.welsaza.tv.ui.dashboard

import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.delay

suspend fun restoreDashboardFocus(
    dashboardRowsSettled: Boolean,
    firstCarouselRequester: FocusRequester?,
    dashboardViewModel: DashboardViewModel,
    continueWatchingRequester: FocusRequester,
    moviesRequester: FocusRequester,
    episodesRequester: FocusRequester,
    favouritesRequester: FocusRequester,
    isInitialLoad: MutableState<Boolean>,
    lastFocusedCarousel: MutableIntState,
    upNextItems: State<List<LogicalMediaItem>?>,
    recentlyAddedMovies: State<List<LogicalMediaItem>?>,
    recentlyAddedEpisodes: State<List<EpisodeCarouselItem>?>,
    lazyListState: LazyListState,
    cwLastFocusedIdx: MutableIntState,
    moviesLastFocusedIdx: MutableIntState,
    episodesLastFocusedIdx: MutableIntState,
    favouritesLastFocusedIdx: MutableIntState,
    cwPendingFocusIdx: MutableState<Int?>,
    moviesPendingFocusIdx: MutableState<Int?>,
    episodesPendingFocusIdx: MutableState<Int?>,
    favouriteItems: State<List<LogicalMediaItem>>,
    favouritesPendingFocusIdx: MutableState<Int?>
) {
    // Returns without changing any state unless this is the initial load, the rows have settled
    // and a first-carousel requester exists.
    if (!isInitialLoad.value || !dashboardRowsSettled || firstCarouselRequester == null) return
    // This flag and isInitialLoad are both cleared at the end, so one pending restore is handled
    // once.
    if (!dashboardViewModel.pendingFocusRestore) return

    val lastIdx = lastFocusedCarousel.intValue
    // The list index of the last-focused row is the number of non-empty rows shown above it.
    var rowsBefore = 0
    // Example: lastIdx 2, with up-next and movies non-empty and episodes empty, gives rowsBefore
    // 2, so list item 2 is scrolled to.
    if (lastIdx in 1..3 && !upNextItems.value.isNullOrEmpty()) rowsBefore++
    if (lastIdx in 2..3 && !recentlyAddedMovies.value.isNullOrEmpty()) rowsBefore++
    if (lastIdx == 3 && !recentlyAddedEpisodes.value.isNullOrEmpty()) rowsBefore++
    runCatching { lazyListState.scrollToItem(rowsBefore) }

    // The saved indexes are read before the delay, so writes made during the wait do not change
    // what gets restored.
    val savedCwIdx = cwLastFocusedIdx.intValue
    val savedMoviesIdx = moviesLastFocusedIdx.intValue
    val savedEpisodesIdx = episodesLastFocusedIdx.intValue
    val savedFavoritesIdx = favouritesLastFocusedIdx.intValue

    // Waits 100 ms between the scroll and the focus work below.
    delay(100)
    // A branch applies only when its row is both the remembered one and non-empty; the pending
    // index tells that row which item to focus.
    when {
        lastFocusedCarousel.intValue == 0 && !upNextItems.value.isNullOrEmpty() ->
            cwPendingFocusIdx.value = savedCwIdx
        lastFocusedCarousel.intValue == 1 && !recentlyAddedMovies.value.isNullOrEmpty() ->
            moviesPendingFocusIdx.value = savedMoviesIdx
        lastFocusedCarousel.intValue == 2 && !recentlyAddedEpisodes.value.isNullOrEmpty() ->
            episodesPendingFocusIdx.value = savedEpisodesIdx
        lastFocusedCarousel.intValue == 3 && favouriteItems.value.isNotEmpty() ->
            favouritesPendingFocusIdx.value = savedFavoritesIdx
        else -> {
            // The fallback order is continue watching, movies, episodes, favourites, always at
            // item 0; if every row is empty, nothing is set.
            if (!upNextItems.value.isNullOrEmpty()) cwPendingFocusIdx.value = 0
            else if (!recentlyAddedMovies.value.isNullOrEmpty()) moviesPendingFocusIdx.value = 0
            else if (!recentlyAddedEpisodes.value.isNullOrEmpty()) episodesPendingFocusIdx.value = 0
            else if (favouriteItems.value.isNotEmpty()) favouritesPendingFocusIdx.value = 0
        }
    }

    try {
        // Uses the same row choice as above, except that the fallback requests focus through
        // firstCarouselRequester.
        when {
            lastFocusedCarousel.intValue == 0 && !upNextItems.value.isNullOrEmpty() ->
                continueWatchingRequester.requestFocus()
            lastFocusedCarousel.intValue == 1 && !recentlyAddedMovies.value.isNullOrEmpty() ->
                moviesRequester.requestFocus()
            lastFocusedCarousel.intValue == 2 && !recentlyAddedEpisodes.value.isNullOrEmpty() ->
                episodesRequester.requestFocus()
            lastFocusedCarousel.intValue == 3 && favouriteItems.value.isNotEmpty() ->
                favouritesRequester.requestFocus()
            else -> firstCarouselRequester.requestFocus()
        }
    } catch (e: IllegalStateException) {
        // An IllegalStateException is logged, not rethrown, and the pending index set above stays
        // in place.
        Log.w("DashboardScreen", "Row-level focus request failed; item-level restore will handle: ${e.message}")
    }

    // Cleared even when the focus request failed, so later calls stop at the early returns.
    dashboardViewModel.pendingFocusRestore = false
    isInitialLoad.value = false
}
