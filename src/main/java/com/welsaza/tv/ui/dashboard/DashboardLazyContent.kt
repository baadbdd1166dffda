/*
 * Builds the dashboard's vertical list of up to four horizontal carousels as a composable body
 * that the runtime invokes with a Composer and a change mask. Each row is added only when its
 * backing State list is non-empty, and those States are read inside the list content, so row
 * presence follows their current values. All rows share one lastFocusedCarousel,
 * dashboardViewModel, open-details callback and bring-into-view spec. Each row also gets its own
 * focus requester, row scroll state, last-focused index, pending-focus index and up/down
 * navigation lambdas. Focus entering or leaving anywhere in the list is mirrored into
 * dashboardContentHasFocus.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

import com.welsaza.tv.data.db.models.LogicalMediaItem

/**
 * Holds everything the list needs as constructor fields so that invoke can read them on every
 * recomposition. The MutableState and MutableIntState fields come from the caller and are handed
 * on to the row functions, so their values outlive any single composition of this list.
 */
private class DashboardLazyContent(
    private val lazyListState: LazyListState,
    private val dashboardContentHasFocus: MutableState<Boolean>,
    private val upNextItems: State<List<LogicalMediaItem>>,
    private val defaultBringIntoViewSpec: BringIntoViewSpec,
    private val continueWatchingRequester: FocusRequester,
    private val cwRowState: LazyListState,
    private val cwLastFocusedIdx: MutableIntState,
    private val lastFocusedCarousel: MutableIntState,
    private val cwNavigateUp: () -> Unit,
    private val cwNavigateDown: () -> Unit,
    private val dashboardViewModel: DashboardViewModel,
    private val cwPendingFocusIdx: MutableState<Int?>,
    private val onOpenDetailsScreen: (Long) -> Unit,
    private val contextMenuItem: MutableState<LogicalMediaItem?>,
    private val recentlyAddedMovies: State<List<LogicalMediaItem>>,
    private val moviesRequester: FocusRequester,
    private val moviesRowState: LazyListState,
    private val moviesLastFocusedIdx: MutableIntState,
    private val moviesNavigateUp: () -> Unit,
    private val moviesNavigateDown: () -> Unit,
    private val moviesPendingFocusIdx: MutableState<Int?>,
    private val recentlyAddedEpisodes: State<List<EpisodeCarouselItem>>,
    private val episodesRequester: FocusRequester,
    private val episodesRowState: LazyListState,
    private val episodesLastFocusedIdx: MutableIntState,
    private val episodesNavigateUp: () -> Unit,
    private val episodesNavigateDown: () -> Unit,
    private val episodesPendingFocusIdx: MutableState<Int?>,
    private val onOpenSeasonsScreen: (Long, Int) -> Unit,
    private val favouriteItems: State<List<LogicalMediaItem>>,
    private val favouritesRequester: FocusRequester,
    private val favouritesRowState: LazyListState,
    private val favouritesLastFocusedIdx: MutableIntState,
    private val favouritesNavigateUp: () -> Unit,
    private val favouritesNavigateDown: () -> Unit,
    private val favouritesPendingFocusIdx: MutableState<Int?>,
) : Function2<Composer, Int, Unit> {

    // Runs once per composition of this group, and changed carries the caller's change flags.
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Skips only when the flags masked with 0xb equal 2 and the composer reports that skipping
        // is allowed; in every other case the whole list is rebuilt.
        if ((changed and 0x0000000b) == 0x00000002 && composer.skipping) {
            // skipToGroupEnd leaves the previously emitted list in place, and the following return
            // avoids emitting it a second time.
            composer.skipToGroupEnd()
            return
        }
        val lazyListState = lazyListState
        // spacedBy adds 8dp only between rows, so when a single row is visible there is no gap
        // above or below it.
        val selfVerticalArrangement = Arrangement.spacedBy(8.dp)
        // The 80dp bottom padding lets the last carousel scroll clear of the screen's bottom edge.
        val selfContentPadding = PaddingValues(bottom = 80.dp)
        // The focus callback is remembered so the same instance is reused across recompositions
        val onContentFocusChanged = remember<(FocusState) -> Unit> {
            { state -> dashboardContentHasFocus.value = state.hasFocus }
        }
        // onFocusChanged on the list reports hasFocus as true while any descendant row item holds
        // focus. dashboardContentHasFocus therefore stays true as focus moves between carousels
        // and turns false only when focus leaves the list.
        val selfModifier = Modifier
            .fillMaxSize()
            .onFocusChanged(onContentFocusChanged)
        // Uses the caller's lazyListState, so the vertical scroll position survives recomposition
        // and can be read or driven from outside.
        LazyColumn(
            modifier = selfModifier,
            state = lazyListState,
            contentPadding = selfContentPadding,
            verticalArrangement = selfVerticalArrangement,
            userScrollEnabled = true,
            content = {
                val selfBringIntoViewSpec = defaultBringIntoViewSpec
                // Row 1 — Recently Watched
                if (upNextItems.value.isNotEmpty()) {
                    // Fixed string keys let the list keep each row's item state when an earlier
                    // row appears or disappears. For example, if upNextItems becomes empty, the
                    // movies row moves to index 0 but keeps its key.
                    item(key = "recentlyWatched") {
                        // This is the only row that is handed the shared contextMenuItem state.
                        recentlyWatchedRow(
                            defaultBringIntoViewSpec = selfBringIntoViewSpec,
                            continueWatchingRequester = continueWatchingRequester,
                            cwRowState = cwRowState,
                            cwLastFocusedIdx = cwLastFocusedIdx,
                            lastFocusedCarousel = lastFocusedCarousel,
                            cwNavigateUp = cwNavigateUp,
                            cwNavigateDown = cwNavigateDown,
                            dashboardViewModel = dashboardViewModel,
                            upNextItems = upNextItems,
                            cwPendingFocusIdx = cwPendingFocusIdx,
                            onOpenDetailsScreen = onOpenDetailsScreen,
                            contextMenuItem = contextMenuItem,
                        )
                    }
                }
                // Row 2 — Recently Added Movies
                if (recentlyAddedMovies.value.isNotEmpty()) {
                    item(key = "recentlyAddedMovies") {
                        // This row receives no onOpenSeasonsScreen, so onOpenDetailsScreen is the
                        // only navigation callback its items get.
                        recentlyAddedMoviesRow(
                            defaultBringIntoViewSpec = selfBringIntoViewSpec,
                            moviesRequester = moviesRequester,
                            moviesRowState = moviesRowState,
                            moviesLastFocusedIdx = moviesLastFocusedIdx,
                            lastFocusedCarousel = lastFocusedCarousel,
                            moviesNavigateUp = moviesNavigateUp,
                            moviesNavigateDown = moviesNavigateDown,
                            dashboardViewModel = dashboardViewModel,
                            recentlyAddedMovies = recentlyAddedMovies,
                            moviesPendingFocusIdx = moviesPendingFocusIdx,
                            onOpenDetailsScreen = onOpenDetailsScreen,
                        )
                    }
                }
                // Row 3 — Recently Added TV Shows (new episodes)
                if (recentlyAddedEpisodes.value.isNotEmpty()) {
                    item(key = "recentlyAddedEpisodes") {
                        // This row is given both the details and seasons callbacks, and its items
                        // are EpisodeCarouselItem rather than LogicalMediaItem.
                        recentlyAddedEpisodesRow(
                            defaultBringIntoViewSpec = selfBringIntoViewSpec,
                            episodesRequester = episodesRequester,
                            episodesRowState = episodesRowState,
                            episodesLastFocusedIdx = episodesLastFocusedIdx,
                            lastFocusedCarousel = lastFocusedCarousel,
                            episodesNavigateUp = episodesNavigateUp,
                            episodesNavigateDown = episodesNavigateDown,
                            dashboardViewModel = dashboardViewModel,
                            recentlyAddedEpisodes = recentlyAddedEpisodes,
                            episodesPendingFocusIdx = episodesPendingFocusIdx,
                            onOpenDetailsScreen = onOpenDetailsScreen,
                            onOpenSeasonsScreen = onOpenSeasonsScreen,
                        )
                    }
                }
                // Row 4 — Favourites
                if (favouriteItems.value.isNotEmpty()) {
                    item(key = "favourites") {
                        // Like the episodes row, favourites receives both onOpenSeasonsScreen and
                        // onOpenDetailsScreen along with the shared lastFocusedCarousel.
                        favouritesRow(
                            defaultBringIntoViewSpec = selfBringIntoViewSpec,
                            favouritesRequester = favouritesRequester,
                            favouritesRowState = favouritesRowState,
                            favouritesLastFocusedIdx = favouritesLastFocusedIdx,
                            lastFocusedCarousel = lastFocusedCarousel,
                            favouritesNavigateUp = favouritesNavigateUp,
                            favouritesNavigateDown = favouritesNavigateDown,
                            dashboardViewModel = dashboardViewModel,
                            favouriteItems = favouriteItems,
                            favouritesPendingFocusIdx = favouritesPendingFocusIdx,
                            onOpenSeasonsScreen = onOpenSeasonsScreen,
                            onOpenDetailsScreen = onOpenDetailsScreen,
                        )
                    }
                }
            }
        )
    }
}
