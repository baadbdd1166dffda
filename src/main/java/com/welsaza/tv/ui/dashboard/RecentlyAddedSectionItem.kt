/*
 * Renders the recently added movies section of a dashboard lazy list as a label above a movie
 * carousel. Focus index, pending focus target and navigation callbacks live in state objects owned
 * by the caller, so the list can recreate this item without losing the carousel's position. Focus
 * changes write back into that state, and a click sets the view model's focus-restore flag before
 * opening details for the item's id.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.theme.sectionLabelStyle

internal class RecentlyAddedSectionItem(
    private val bringIntoViewSpec: BringIntoViewSpec,
    private val moviesRequester: FocusRequester,
    private val moviesRowState: LazyListState,
    private val moviesLastFocusedIdx: MutableIntState,
    private val lastFocusedCarousel: MutableIntState,
    private val moviesNavigateUp: () -> Unit,
    private val moviesNavigateDown: () -> Unit,
    private val dashboardViewModel: DashboardViewModel,
    private val recentlyAddedMovies: State<List<LogicalMediaItem>?>,
    private val moviesPendingFocusIdx: MutableState<Int?>,
    private val onOpenDetailsScreen: (Long) -> Unit,
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(text = "Recently Added Movies", style = sectionLabelStyle, modifier = Modifier.padding(start = 24.dp, top = 0.dp, bottom = 12.dp))
        // Supplies the given bring-into-view spec to the carousel, so a card that gains focus is
        // scrolled into view by that spec instead of the default one.
        CompositionLocalProvider(LocalBringIntoViewSpec provides bringIntoViewSpec) {
            // The !! throws if recentlyAddedMovies.value is null, so this item must only be
            // composed once the list has loaded. Reading moviesPendingFocusIdx.value here
            // recomposes the section when a target is set, and onPendingFocusCleared sets it back
            // to null. remember keeps each lambda the same instance across recompositions.
            RecentlyAddedMovieCarousel(modifier = Modifier.focusRequester(moviesRequester), items = recentlyAddedMovies.value!!, rowState = moviesRowState, pendingFocusIdx = moviesPendingFocusIdx.value, onFocusedIndexChanged = remember(moviesLastFocusedIdx, lastFocusedCarousel) {
                { idx: Int ->
                    moviesLastFocusedIdx.intValue = idx
                    // The up-next section writes 0 into this same state, so its value tells which
                    // of the two carousels last held focus.
                    lastFocusedCarousel.intValue = 1 }
            }, onPendingFocusCleared = remember {
                { moviesPendingFocusIdx.value = null }
            }, onNavigateUp = moviesNavigateUp, onNavigateDown = moviesNavigateDown, onItemClick = { logical: LogicalMediaItem ->
                dashboardViewModel.pendingFocusRestore = true
                onOpenDetailsScreen(logical.item.id)
            }, onCarouselItemFocused = dashboardViewModel::onCarouselItemFocused)
        }
    }
}
