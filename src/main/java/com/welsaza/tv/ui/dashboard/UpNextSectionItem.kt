/*
 * Renders the up-next section of a dashboard lazy list as a label above a carousel, with focus
 * index, pending focus target and navigation callbacks kept in state objects owned by the caller.
 * Focus changes write back into that state, so the carousel's position survives the list
 * recreating this item. A click sets the view model's focus-restore flag before opening details
 * for the item's id, and a context-menu request stores the chosen item in contextMenuItem.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.ExperimentalFoundationApi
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
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.theme.sectionLabelStyle

internal class UpNextSectionItem(
    private val bringIntoViewSpec: BringIntoViewSpec,
    private val continueWatchingRequester: FocusRequester,
    private val cwRowState: LazyListState,
    private val cwLastFocusedIdx: MutableIntState,
    private val lastFocusedCarousel: MutableIntState,
    private val cwNavigateUp: () -> Unit,
    private val cwNavigateDown: () -> Unit,
    private val dashboardViewModel: DashboardViewModel,
    private val upNextItems: State<List<LogicalMediaItem>?>,
    private val cwPendingFocusIdx: MutableState<Int?>,
    private val onOpenDetailsScreen: (Long) -> Unit,
    private val contextMenuItem: MutableState<LogicalMediaItem?>,
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(text = "Up next", style = sectionLabelStyle, modifier = Modifier.padding(start = 24.dp, top = 0.dp, bottom = 12.dp))
        // Supplies the given bring-into-view spec, which decides how the row scrolls to show a
        // newly focused card.
        CompositionLocalProvider(LocalBringIntoViewSpec provides bringIntoViewSpec) {
            // upNextItems.value is dereferenced with !!, so a null list throws and this item must
            // only be composed after it loads. cwPendingFocusIdx is read during composition, so
            // setting it recomposes the carousel, which reports back through onPendingFocusCleared
            // to reset it to null. The remembered lambdas stay the same instance across
            // recompositions.
            UpNextCarousel(modifier = Modifier.focusRequester(continueWatchingRequester), items = upNextItems.value!!, rowState = cwRowState, pendingFocusIdx = cwPendingFocusIdx.value, onFocusedIndexChanged = remember(cwLastFocusedIdx, lastFocusedCarousel) {
                { idx: Int ->
                    cwLastFocusedIdx.intValue = idx
                    // The recently added section writes 1 into this shared state, so 0 marks
                    // up-next as the carousel that last held focus.
                    lastFocusedCarousel.intValue = 0 }
            }, onPendingFocusCleared = remember {
                { cwPendingFocusIdx.value = null }
            }, onNavigateUp = cwNavigateUp, onNavigateDown = cwNavigateDown, onItemClick = { logical: LogicalMediaItem ->
                dashboardViewModel.pendingFocusRestore = true
                onOpenDetailsScreen(logical.item.id)
            }, onCarouselItemFocused = dashboardViewModel::onCarouselItemFocused, onContextMenu = remember {
                { logical: LogicalMediaItem -> contextMenuItem.value = logical }
            })
        }
    }
}
