package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welsaza.tv.data.db.models.LogicalMediaItem

suspend fun moviesNavigateDownToEpisodes(
    lazyListState: LazyListState,
    upNextItems: State<List<LogicalMediaItem>>,
    episodesLastFocusedIdx: MutableIntState,
    episodesPendingFocusIdx: MutableState<Int>
) {
    // The episodes row sits one below the movies row, which follows the up-next row when shown
    val offset = if (!upNextItems.value.isNullOrEmpty()) 1 else 0
    // Scrolls to item 2 when up-next is shown, item 1 otherwise; the movies row is always counted
    // here.
    lazyListState.animateScrollToItem(1 + offset)
    // Set only after the scroll completes.
    episodesPendingFocusIdx.value = episodesLastFocusedIdx.intValue
}
