/*
 * Draws the season selector: a padded row holding a horizontally scrolling, rounded strip of
 * season buttons. Focus entering the row launches a body scroll when the body scroll state is not
 * at zero, and focus entering the strip is redirected to the selected season's requester. Each
 * item reads the season list and selection from the supplied State objects, gets its click action
 * from seasonClickAction and hands the shared context-menu state to contextMenuAction.
 * seasonFocusRequesters must hold an entry for every listed season.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds every input the row needs so invoke can compose it; season list and selection stay wrapped
 * in State and are read while the items compose.
 */
internal class SeasonRowContent(
        private val bodyScrollState: ScrollState,
        private val coroutineScope: CoroutineScope,
        private val selectedSeasonFocusRequester: FocusRequester?,
        private val seasonRowState: LazyListState,
        private val seasonNumbersDelegate: State<List<Int>>,
        private val seasonFocusRequesters: Map<Int, FocusRequester>,
        private val selectedSeasonDelegate: State<Int?>,
        private val viewModel: SeasonsViewModel,
        private val contextMenuSeasonDelegate: MutableState<Int?>
) {

    @Composable
    fun invoke() {
        val modifier =
                Modifier
                        .padding(start = 32.dp, end = 240.dp)
                        .onFocusChanged { focusState ->
                            if (focusState.hasFocus && bodyScrollState.value != 0) {
                                // onFocusChanged cannot suspend, so the scroll runs in a
                                // coroutine; the value check above skips the launch when the body
                                // is already at offset zero.
                                coroutineScope.launch { scrollBodyUpOnFocus(bodyScrollState) }
                            }
                        }

        Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
        ) {
            // When the row gains focus, move it to the selected season's button.
            val onSelectedSeasonFocus =
                    remember(selectedSeasonFocusRequester) {
                        { focusState: FocusState ->
                            if (focusState.hasFocus && selectedSeasonFocusRequester != null) {
                                // requestFocus throws when the requester is not attached to a
                                // composed node, as when the selected button is off-screen in the
                                // lazy row; the failure is swallowed and focus stays where it
                                // landed.
                                try {
                                    selectedSeasonFocusRequester.requestFocus()
                                } catch (_: Exception) {}
                            }
                            // An explicit Unit result keeps the lambda's type as (FocusState) ->
                            // Unit; remember rebuilds it only when the requester changes.
                            Unit
                        }
                    }
            // onFocusChanged fires only when the strip's own focus state changes, so moving
            // between buttons inside it does not re-trigger the redirect.
            LazyRow(
                    modifier =
                            containHorizontalFocus(
                                            Modifier.background(
                                                    Color.Black.copy(alpha = 0.6f),
                                                    RoundedCornerShape(48.dp)
                                            ).padding(2.dp)
                                    )
                                    .onFocusChanged(onSelectedSeasonFocus),
                    state = seasonRowState,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                seasonItems(
                        seasonNumbersDelegate,
                        seasonFocusRequesters,
                        selectedSeasonDelegate,
                        viewModel,
                        contextMenuSeasonDelegate
                )
            }
        }
    }

    /**
     * Emits one item per season without a key, so items are identified by position; a listed
     * season with no requester makes the !! below throw.
     */
    private fun LazyListScope.seasonItems(
            seasonNumbersDelegate: State<List<Int>>,
            seasonFocusRequesters: Map<Int, FocusRequester>,
            selectedSeasonDelegate: State<Int?>,
            viewModel: SeasonsViewModel,
            contextMenuSeasonDelegate: MutableState<Int?>
    ) {
        val items = seasonNumbers(seasonNumbersDelegate)
        items(items) { season ->
            val isSelected = season == selectedSeason(selectedSeasonDelegate)
            // Created on every composition of the item, unlike the context-menu action, which is
            // remembered per season.
            val onClick = seasonClickAction(viewModel, season)
            val onContextMenu = remember(season) {
                contextMenuAction(season, contextMenuSeasonDelegate)
            }
            // Example: seasons [1, 2, 3] with selection 2 give three buttons, only the second
            // marked selected.
            SeasonSelectorItem(
                    season = season,
                    isSelected = isSelected,
                    onClick = onClick,
                    onContextMenu = onContextMenu,
                    buttonModifier = Modifier.focusRequester(seasonFocusRequesters[season]!!)
            )
        }
    }
}
