/*
 * Shows the dashboard's recently added episodes section: a label above an episode carousel. The
 * host screen builds one instance holding shared focus state, list state and callbacks, then calls
 * invoke inside a lazy list item. Focus events write into the shared index and last-carousel
 * states. Selecting an item flags a focus restore before navigating.
 */
package com.welsaza.tv.ui.dashboard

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

import com.welsaza.tv.ui.theme.sectionLabelStyle

/**
 * Holds what the section needs from its host screen. The mutable states are shared with that
 * screen, so writes made here are seen there and by the other carousels.
 */
class DashboardCarouselItemContent(
    private val defaultBringIntoViewSpec: BringIntoViewSpec,
    private val episodesRequester: FocusRequester,
    private val episodesRowState: LazyListState,
    private val episodesLastFocusedIdx: MutableIntState,
    private val lastFocusedCarousel: MutableIntState,
    private val episodesNavigateUp: () -> Unit,
    private val episodesNavigateDown: () -> Unit,
    private val dashboardViewModel: DashboardViewModel,
    private val recentlyAddedEpisodes: State<List<EpisodeCarouselItem>?>,
    private val episodesPendingFocusIdx: MutableState<Int?>,
    private val onOpenDetailsScreen: (Long) -> Unit,
    private val onOpenSeasonsScreen: (Long?, Int) -> Unit,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        Text(
            text = "Recently Added Episodes",
            modifier = Modifier.padding(
                start = 24.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 12.dp,
            ),
            style = sectionLabelStyle,
        )
        // The carousel below uses the supplied bring-into-view spec instead of any spec from an
        // enclosing scope, and that spec governs how a focused item is scrolled into view.
        CompositionLocalProvider(
            LocalBringIntoViewSpec provides defaultBringIntoViewSpec,
        ) {
            // The episode list must already be loaded, because a null value throws here.
            // restoreIndex hands down the pending index, and onRestoreConsumed sets it back to
            // null so the same restore is not applied again on a later recomposition.
            RecentlyAddedEpisodeCarousel(
                modifier = Modifier.focusRequester(episodesRequester),
                items = recentlyAddedEpisodes.value!!,
                listState = episodesRowState,
                restoreIndex = episodesPendingFocusIdx.value,
                onItemIndexFocused = remember(episodesLastFocusedIdx, lastFocusedCarousel) {
                    { index: Int ->
                        episodesLastFocusedIdx.intValue = index
                        // Remember this carousel as the last focused one
                        lastFocusedCarousel.intValue = 2
                    }
                },
                onRestoreConsumed = remember { { episodesPendingFocusIdx.value = null } },
                onNavigateUp = episodesNavigateUp,
                onNavigateDown = episodesNavigateDown,
                onSelect = { carouselItem ->
                    // set flag so we restore focus on return from details
                    dashboardViewModel.setPendingFocusRestore(true)
                    when (carouselItem) {
                        is EpisodeCarouselItem.Single ->
                            onOpenDetailsScreen(carouselItem.episode.item.id)
                        is EpisodeCarouselItem.Group -> {
                            // A group opens its seasons screen at the first listed season, or -1
                            // when the list is empty; for seasonNumbers [3, 5] the call passes 3.
                            onOpenSeasonsScreen(
                                carouselItem.parentId,
                                carouselItem.seasonNumbers.firstOrNull() ?: -1,
                            )
                        }
                    }
                },
                onFocused = dashboardViewModel::onCarouselItemFocused,
            )
        }
    }
}
