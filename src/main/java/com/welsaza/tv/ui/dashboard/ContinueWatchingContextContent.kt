/*
 * Shows the continue-watching context panel for one item and handles its remove action. On removal
 * it asks the view model to drop the item, closes the menu, and then, after a short pause, posts a
 * pending-focus index. The index points inside the continue-watching row if items remain;
 * otherwise it points to the first recently added movie, or else to the first episode.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Of the state parameters, this writes only contextMenuItem and the three pending-focus indices;
 * the rest are read.
 */
@Composable
internal fun AnimatedVisibilityScope.ContinueWatchingContextContent(
    item: LogicalMediaItem,
    requester: FocusRequester,
    model: DashboardViewModel,
    scope: CoroutineScope,
    upNextItems: State<List<LogicalMediaItem>?>,
    contextMenuItem: MutableState<LogicalMediaItem?>,
    lazyListState: LazyListState,
    cwPendingFocusIdx: MutableState<Int>,
    recentlyAddedMovies: State<List<LogicalMediaItem>>,
    moviesPendingFocusIdx: MutableState<Int>,
    recentlyAddedEpisodes: State<List<EpisodeCarouselItem>>,
    episodesPendingFocusIdx: MutableState<Int>,
) {
    ContinueWatchingContextPanel(
        item = item,
        requester = requester,
        onRemove = {
            // Read the list before removal so the indices refer to the old list
            val items = upNextItems.value
            val cwCount = items?.size ?: 0
            val removedIdx = items?.indexOfFirst { it.item.id == item.item.id } ?: -1
            val lastItem = cwCount <= 1
            model.removeFromContinueWatching(item.item.id)
            contextMenuItem.value = null
            // Wait briefly before scrolling and posting a pending-focus request.
            scope.launch {
                delay(100)
                if (!lastItem) {
                    // Here cwCount is at least 2, so the range is never empty. For example,
                    // removing index 4 of 5 gives coerceIn(0, 3) = 3, the new last item; an id not
                    // found (-1) gives 0.
                    cwPendingFocusIdx.value = removedIdx.coerceIn(0, cwCount - 2)
                } else {
                    // Movies take precedence over episodes when both carousels have items.
                    when {
                        recentlyAddedMovies.value.isNotEmpty() -> {
                            lazyListState.animateScrollToItem(0)
                            // animateScrollToItem suspends until the scroll ends, so focus is
                            // posted only after scrolling plus this pause.
                            delay(100)
                            moviesPendingFocusIdx.value = 0
                        }
                        recentlyAddedEpisodes.value.isNotEmpty() -> {
                            lazyListState.animateScrollToItem(0)
                            delay(100)
                            episodesPendingFocusIdx.value = 0
                        }
                        // Both carousels are empty: no pending focus is posted
                    }
                }
            }
        },
    )
}
