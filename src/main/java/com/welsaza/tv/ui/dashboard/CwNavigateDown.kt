package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welsaza.tv.data.db.models.LogicalMediaItem

// Scrolls down from Continue Watching to the Movies row, or to the Episodes row
// when there are no movies, and queues focus restore on the last focused item there
private suspend fun cwNavigateDown(
    lazyListState: LazyListState,
    recentlyAddedMovies: State<List<LogicalMediaItem>>,
    moviesLastFocusedIdx: MutableIntState,
    moviesPendingFocusIdx: MutableState<Int?>,
    recentlyAddedEpisodes: State<List<EpisodeCarouselItem>>,
    episodesLastFocusedIdx: MutableIntState,
    episodesPendingFocusIdx: MutableState<Int?>
) {
    val movies = recentlyAddedMovies.value
    // Continue Watching is list item 0, so whichever row follows it is item 1.
    if (!movies.isNullOrEmpty()) {
        lazyListState.animateScrollToItem(1)
        // Set only after the scroll finishes, so the target row is laid out before focus is
        // requested.
        moviesPendingFocusIdx.value = moviesLastFocusedIdx.intValue
    } else {
        val episodes = recentlyAddedEpisodes.value
        // With neither movies nor episodes, nothing scrolls and focus stays put.
        if (!episodes.isNullOrEmpty()) {
            lazyListState.animateScrollToItem(1)
            episodesPendingFocusIdx.value = episodesLastFocusedIdx.intValue
        }
    }
}
