/*
 * Scrolls the list to the movies row, then sets that row's pending focus to its last focused
 * index.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welsaza.tv.data.db.models.LogicalMediaItem

suspend fun favouritesNavigateUpToMovies(
    lazyListState: LazyListState,
    upNextItems: State<List<LogicalMediaItem>>,
    moviesLastFocusedIdx: MutableIntState,
    moviesPendingFocusIdx: MutableState<Int>
) {
    // The movies row follows the up-next row when that row is shown
    val offset = if (!upNextItems.value.isNullOrEmpty()) 1 else 0
    // With up-next items the target is item 1, and an empty up-next list makes it item 0.
    lazyListState.animateScrollToItem(offset)
    moviesPendingFocusIdx.value = moviesLastFocusedIdx.intValue
}
