/*
 * Shows the context panel for the season number held in contextMenuSeason, or nothing while it is
 * null. Each of its four actions clears that number, which closes the menu, and calls the view
 * model for the season.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.data.db.models.LogicalMediaItem

/**
 * Season context panel for the season whose context menu is open.
 */
@Composable
private fun SeasonsContextMenuVisibility(
    contextMenuFocusRequester: FocusRequester,
    contextMenuSeason: MutableState<Int?>,
    seasonsMap: State<Map<Int, List<LogicalMediaItem>>>,
    viewModel: SeasonsViewModel,
    onEpisodeClick: (Long) -> Unit,
) {
    contextMenuSeason.value?.let { seasonNum ->
        val episodes = seasonsMap.value[seasonNum]
        // A season missing from the map counts as not watched. An empty episode list counts as
        // watched because all() is true for no elements, and an episode with no userState counts
        // as unwatched.
        val allWatched = episodes != null && episodes.all { it.userState?.isCompleted ?: false }
        SeasonContextPanel(
            seasonNum = seasonNum,
            allWatched = allWatched,
            focusRequester = contextMenuFocusRequester,
            onPlayFirstUnwatched = {
                contextMenuSeason.value = null
                viewModel.getFirstEpisodeId(seasonNum)?.let(onEpisodeClick)
            },
            onRefreshMetadata = {
                viewModel.refreshSeasonMetadata(seasonNum)
                contextMenuSeason.value = null
            },
            onMarkWatched = {
                viewModel.markSeasonWatched(seasonNum)
                contextMenuSeason.value = null
            },
            onMarkUnwatched = {
                viewModel.markSeasonUnwatched(seasonNum)
                contextMenuSeason.value = null
            }
        )
    }
}
