/*
 * Scrolls the list to the episodes row, whose index counts the non-empty up-next and movies rows
 * above it, then stores the episodes row's last focused index as its pending focus.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welsaza.tv.data.db.models.LogicalMediaItem

suspend fun favouritesNavigateUpToEpisodes(
    lazyListState: LazyListState,
    upNextItems: State<List<LogicalMediaItem>>,
    recentlyAddedMovies: State<List<LogicalMediaItem>>,
    episodesLastFocusedIdx: MutableIntState,
    episodesPendingFocusIdx: MutableState<Int>
) {
    // The episodes row follows the up-next and movies rows when those are shown
    var offset = 0
    // Example: both lists non-empty gives item 2, only movies gives item 1, neither gives item 0.
    if (!upNextItems.value.isNullOrEmpty()) offset++
    if (!recentlyAddedMovies.value.isNullOrEmpty()) offset++
    lazyListState.animateScrollToItem(offset)
    episodesPendingFocusIdx.value = episodesLastFocusedIdx.intValue
}
