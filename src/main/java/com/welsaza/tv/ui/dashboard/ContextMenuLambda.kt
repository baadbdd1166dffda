/*
 * Shows the full-screen overlay for one media item's context menu, and its lifetime follows the
 * shared contextMenuItem state. Clearing that state from the backdrop closes the menu. Every
 * dashboard state and index passed in is forwarded unchanged to contextMenuContent, which does the
 * actual menu work. The panel is first composed hidden and then switched visible, so that its
 * slide-in can play.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.theme.slate700
import kotlinx.coroutines.CoroutineScope

// Context menu overlay: a dimmed backdrop that dismisses the menu on click,
// with the menu panel sliding in from the right edge.
private class ContextMenuLambda(
    private val contextMenuItem: MutableState<LogicalMediaItem?>,
    private val item: LogicalMediaItem,
    private val requester: FocusRequester,
    private val model: DashboardViewModel,
    private val scope: CoroutineScope,
    private val upNextItems: State<List<LogicalMediaItem>>,
    private val lazyListState: LazyListState,
    private val cwPendingFocusIdx: MutableState<Int>,
    private val recentlyAddedMovies: State<List<LogicalMediaItem>>,
    private val moviesPendingFocusIdx: MutableState<Int?>,
    private val recentlyAddedEpisodes: State<List<EpisodeCarouselItem>>,
    private val episodesPendingFocusIdx: MutableState<Int?>
) {
    /**
     * The operator invoke lets a built instance be called like a composable function, with all
     * inputs fixed when the class is constructed.
     */
    @Composable
    operator fun invoke() {
        // Visibility starts false on purpose, because AnimatedVisibility plays its enter
        // transition only when visible changes from false to true.
        var visible by remember { mutableStateOf(false) }
        // The Unit key runs this effect once each time the overlay enters composition, so the
        // slide-in plays once for each time the menu opens.
        LaunchedEffect(Unit) {
            visible = true
        }
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // Dimmed backdrop over the rest of the screen; clicking it closes the menu
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(slate700.copy(alpha = 0.8f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // The click only clears the shared item, and with indication set to null
                        // the backdrop shows no ripple.
                        contextMenuItem.value = null
                    }
            )

            // Setting initialOffsetX to fullWidth starts the panel one full width to the right,
            // fully off-screen. A 400 px wide panel starts at +400 and moves to its CenterEnd spot
            // over 300 ms.
            AnimatedVisibility(
                visible = visible,
                modifier = Modifier.align(Alignment.CenterEnd),
                enter = slideInHorizontally(
                    initialOffsetX = { fullWidth -> fullWidth },
                    animationSpec = tween(durationMillis = 300)
                )
            ) {
                // Because contextMenuItem is passed in as well, actions inside the menu can close
                // it the same way the backdrop does.
                contextMenuContent(
                    item = item,
                    requester = requester,
                    model = model,
                    scope = scope,
                    upNextItems = upNextItems,
                    contextMenuItem = contextMenuItem,
                    lazyListState = lazyListState,
                    cwPendingFocusIdx = cwPendingFocusIdx,
                    recentlyAddedMovies = recentlyAddedMovies,
                    moviesPendingFocusIdx = moviesPendingFocusIdx,
                    recentlyAddedEpisodes = recentlyAddedEpisodes,
                    episodesPendingFocusIdx = episodesPendingFocusIdx
                )
            }
        }
    }
}
