/*
 * Adds the dashboard's favourites section to a lazy list as a single item: a section heading above
 * the favourites row. The row's focus requester, scroll state, focus-tracking state, view model
 * and navigation callbacks pass through unchanged to FavouritesRowContent, which runs under the
 * given bring-into-view spec.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.theme.sectionLabelStyle

/**
 * Being a LazyListScope extension, it is called inside the caller's lazy list content and adds
 * exactly one item.
 */
fun LazyListScope.favouritesRowItem(
    defaultBringIntoViewSpec: BringIntoViewSpec,
    favouritesRequester: FocusRequester,
    favouritesRowState: LazyListState,
    favouritesLastFocusedIdx: MutableIntState,
    lastFocusedCarousel: MutableIntState,
    favouritesNavigateUp: () -> Unit,
    favouritesNavigateDown: () -> Unit,
    dashboardViewModel: DashboardViewModel,
    favouriteItems: State<List<LogicalMediaItem>>,
    favouritesPendingFocusIdx: MutableState<Int>,
    onOpenSeasonsScreen: (Long, Int) -> Unit,
    onOpenDetailsScreen: (Long) -> Unit,
) {
    // The heading and row share one item, so the list lays them out and scrolls them together.
    item {
        Text(
            text = "Your favorites",
            modifier = Modifier.padding(start = 24.dp, bottom = 12.dp),
            style = sectionLabelStyle,
        )
        // Only the row sees this spec; it governs how far the row scrolls to reveal a newly
        // focused favourite, whatever the enclosing list provides.
        CompositionLocalProvider(LocalBringIntoViewSpec provides defaultBringIntoViewSpec) {
            // The mutable state holders belong to the caller, so changes the row makes to them
            // outlive this item's composition.
            FavouritesRowContent(
                row = favouritesRequester,
                rowState = favouritesRowState,
                lastFocusedIdx = favouritesLastFocusedIdx,
                lastFocusedCarousel = lastFocusedCarousel,
                onNavigateUp = favouritesNavigateUp,
                onNavigateDown = favouritesNavigateDown,
                viewModel = dashboardViewModel,
                favouriteItems = favouriteItems,
                pendingFocusIdx = favouritesPendingFocusIdx,
                onOpenSeasonsScreen = onOpenSeasonsScreen,
                onOpenDetailsScreen = onOpenDetailsScreen,
            )
        }
    }
}
