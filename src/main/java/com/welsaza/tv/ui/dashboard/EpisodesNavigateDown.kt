package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welsaza.tv.data.db.models.LogicalMediaItem

// Scrolls down from the Episodes row to the Favourites row and queues focus restore there
private suspend fun episodesNavigateDown(
    lazyListState: LazyListState,
    upNextItems: State<List<LogicalMediaItem>>,
    recentlyAddedMovies: State<List<LogicalMediaItem>>,
    favouritesLastFocusedIdx: MutableIntState,
    favouritesPendingFocusIdx: MutableState<Int?>
) {
    // Counts only rows that exist. With Up Next and Movies both present this gives 3; with neither
    // it gives 1.
    var scrollIdx = 0
    if (!upNextItems.value.isNullOrEmpty()) scrollIdx++
    val movies = recentlyAddedMovies.value
    if (!movies.isNullOrEmpty()) scrollIdx++
    scrollIdx++ // skip recently added episodes
    lazyListState.animateScrollToItem(scrollIdx)
    // Queued after the scroll completes so the Favourites row is composed first.
    favouritesPendingFocusIdx.value = favouritesLastFocusedIdx.intValue
}
