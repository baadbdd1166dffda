/*
 * Shows the favourites carousel on the dashboard, wired to focus and navigation state owned by the
 * host screen. Focus events record the item index and write 3 into the shared last-carousel state.
 * A pending restore index is passed in and cleared once the carousel reports it consumed.
 * Selection flags a pending focus restore, then routes by item type.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem

/**
 * Each mutable state is shared with the host screen, so updates made here are read there.
 */
class FavouritesCarouselContent(
    private val favouritesRequester: FocusRequester,
    private val favouritesRowState: LazyListState,
    private val favouritesLastFocusedIdx: MutableIntState,
    private val lastFocusedCarousel: MutableIntState,
    private val favouritesNavigateUp: () -> Unit,
    private val favouritesNavigateDown: () -> Unit,
    private val dashboardViewModel: DashboardViewModel,
    private val favouriteItems: State<List<LogicalMediaItem>>,
    private val favouritesPendingFocusIdx: MutableState<Int?>,
    private val onOpenSeasonsScreen: (Long?, Int) -> Unit,
    private val onOpenDetailsScreen: (Long) -> Unit,
) {
    /**
     * Unlike the episodes section, this emits only the carousel, with no section label and no
     * bring-into-view override.
     */
    @Composable
    fun invoke() {
        FavouritesCarousel(
            modifier = Modifier.focusRequester(favouritesRequester),
            favouriteItems = favouriteItems.value,
            listState = favouritesRowState,
            restoreIndex = favouritesPendingFocusIdx.value,
            onItemIndexFocused = remember(favouritesLastFocusedIdx, lastFocusedCarousel) {
                { index: Int ->
                    favouritesLastFocusedIdx.intValue = index
                    // Remember this carousel as the last focused one
                    lastFocusedCarousel.intValue = 3
                }
            },
            onRestoreConsumed = remember { { favouritesPendingFocusIdx.value = null } },
            onNavigateUp = favouritesNavigateUp,
            onNavigateDown = favouritesNavigateDown,
            onSelect = { media ->
                dashboardViewModel.setPendingFocusRestore(true)
                if (media.item.type == MediaItemType.SHOW) {
                    // Shows go to the seasons screen with -1 as the season argument, and every
                    // other item type opens the details screen by item id.
                    onOpenSeasonsScreen(media.item.id, -1)
                } else {
                    onOpenDetailsScreen(media.item.id)
                }
            },
            onFocused = dashboardViewModel::onCarouselItemFocused,
        )
    }
}
