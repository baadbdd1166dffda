/*
 * Scrolls the list to the movies row, then stores that row's last focused index as its pending
 * focus.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welsaza.tv.data.db.models.LogicalMediaItem

suspend fun episodesNavigateUpToMovies(
    lazyListState: LazyListState,
    upNextItems: State<List<LogicalMediaItem>>,
    moviesLastFocusedIdx: MutableIntState,
    moviesPendingFocusIdx: MutableState<Int>
) {
    // The movies row follows the up-next row when that row is shown
    val offset = if (!upNextItems.value.isNullOrEmpty()) 1 else 0
    // Example: a non-empty up-next list puts movies at item 1, otherwise item 0.
    lazyListState.animateScrollToItem(offset)
    // Only reached once the scroll finishes.
    moviesPendingFocusIdx.value = moviesLastFocusedIdx.intValue
}
