/*
 * Builds the horizontal row of episodes for the selected season. Each episode gets a
 * FocusRequester, stored in a caller-owned map keyed by episode id. Each focus or click on an item
 * reports that id to the view model as the last focused episode. When the row as a whole gains
 * focus, it asks the stored episode's requester to take focus and animates the body scroll back to
 * zero. A click records the id first and then hands it, with the caller's callback, to
 * goToEpisodeViaViewModel.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.components.TvShowsEpisodeItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Episodes row for [SeasonsScreen].
 * Opening an episode uses [goToEpisodeViaViewModel].
 */
internal class SeasonsEpisodeRowContent(
    private val episodesRowState: LazyListState,
    private val viewModel: SeasonsViewModel,
    private val episodeFocusRequesters: SnapshotStateMap<Long, FocusRequester>,
    private val bodyScrollState: ScrollState,
    private val coroutineScope: CoroutineScope,
    private val selectedSeasonEpisodes: State<List<LogicalMediaItem>>,
    private val onEpisodeClick: (Long) -> Unit,
) {
    @Composable
    operator fun invoke() {
        LazyRow(
            modifier = Modifier
                .containHorizontalFocus()
                .onFocusChanged { state ->
                    if (state.hasFocus) {
                        // A stored id of -1 means no episode is remembered. That value, a null id,
                        // or an id with no requester in the map all give null, and focus then
                        // stays wherever the framework placed it.
                        val lastEp = viewModel.lastFocusedEpisodeId
                        val lastFocusedEp = lastEp
                            ?.takeIf { it != -1L }
                            ?.let { episodeFocusRequesters[it] }
                        if (lastFocusedEp != null) {
                            // Exceptions from requestFocus are swallowed, such as one from a
                            // requester not attached to a composed item, so a failed restore does
                            // not interrupt the focus change.
                            try {
                                lastFocusedEp.requestFocus()
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
                .onFocusChanged { state ->
                    // Bring the body back to the top when the row gains focus
                    if (state.hasFocus && bodyScrollState.value != 0) {
                        coroutineScope.launch {
                            bodyScrollState.animateScrollTo(0)
                        }
                    }
                },
            state = episodesRowState,
            contentPadding = PaddingValues(start = 32.dp, end = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The list is read once, so the count and the key lambda see the same list. Item ids
            // serve as lazy-list keys, so they must be unique within the season.
            val episodes = selectedSeasonEpisodes.value
            items(
                count = episodes.size,
                key = { idx -> episodes[idx].item.id }
            ) { index ->
                val episode = episodes[index]
                val episodeId = episode.item.id
                // A requester is created the first time an episode is composed and reused after
                // that. Entries stay in the map even after their items scroll away, so the
                // row-level restore can still find them.
                val episodeFocusRequester = episodeFocusRequesters.getOrPut(episodeId) {
                    FocusRequester()
                }

                TvShowsEpisodeItem(
                    episode = episode,
                    onClick = {
                        // Save this episode's focus BEFORE navigation
                        viewModel.onEpisodeFocused(episodeId)
                        goToEpisodeViaViewModel(viewModel, onEpisodeClick, episodeId)
                    },
                    modifier = Modifier
                        .focusRequester(episodeFocusRequester)
                        .onFocusChanged { state ->
                            if (state.hasFocus) {
                                // Every focused item overwrites the stored id, so the row restores
                                // focus to the most recently focused episode.
                                viewModel.onEpisodeFocused(episodeId)
                            }
                        }
                )
            }
        }
    }
}
