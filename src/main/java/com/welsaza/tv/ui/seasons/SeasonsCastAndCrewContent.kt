/*
 * Renders the cast-and-crew carousel for the seasons screen and connects it to state holders owned
 * by the caller. When focus enters the carousel, the shared body scroll animates to the stored
 * secondary-content offset. Clicking a person records that credit, shows the person panel and asks
 * the view model to open the person by id. Every value is passed in as a state holder, so the
 * writes made here reach any other code that reads the same holders.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged

import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.ui.details.CastAndCrewCarousel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Cast & crew for [SeasonsScreen]: scrolls to the secondary content and opens the person panel.
 */
internal class SeasonsCastAndCrewContent(
    private val castAndCrew: State<List<MediaItemCreditWithPerson>>,
    private val bodyScrollState: ScrollState,
    private val coroutineScope: CoroutineScope,
    private val secondaryContentYPx: MutableState<Int>,
    private val viewModel: SeasonsViewModel,
    private val selectedPerson: MutableState<MediaItemCreditWithPerson?>,
    private val personPanelVisible: MutableState<Boolean>,
    private val castFocusRestoreTrigger: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        CastAndCrewCarousel(
            items = castAndCrew.value,
            modifier = Modifier
                .fillMaxWidth()
                .containHorizontalFocus()
                .onFocusChanged { state ->
                    if (state.hasFocus) {
                        // Skips launching an animation when the body already sits at the secondary
                        // offset; for example, a scroll of 480 with an offset of 480 launches
                        // nothing.
                        val currentScroll = bodyScrollState.value
                        if (currentScroll != secondaryContentYPx.value) {
                            coroutineScope.launch {
                                // The offset is read again when the coroutine runs, so a value
                                // updated between the launch and the run is the one scrolled to.
                                bodyScrollState.animateScrollTo(secondaryContentYPx.value)
                            }
                        }
                    }
                },
            onPersonClick = { credit ->
                selectedPerson.value = credit
                personPanelVisible.value = true
                viewModel.openPerson(credit.personId)
            },
            selectedPersonId = selectedPerson.value?.id,
            focusRestoreTrigger = castFocusRestoreTrigger.intValue
        )
    }
}
