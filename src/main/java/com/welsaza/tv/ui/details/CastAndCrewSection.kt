/*
 * Shows the details screen's cast and crew carousel and wires it to state the caller owns. Gaining
 * focus scrolls the body to the secondary content offset. Clicking a credit stores it as the
 * selected person, shows the person panel and asks the view model to open that person. The
 * selected credit's id and the restore trigger count are passed back so the carousel can return
 * focus to that credit.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun CastAndCrewSection(
    castAndCrew: State<List<MediaItemCreditWithPerson>>,
    bodyScrollState: ScrollState,
    coroutineScope: CoroutineScope,
    secondaryContentYPx: MutableState<Int>,
    detailsViewModel: DetailsViewModel,
    selectedPerson: MutableState<MediaItemCreditWithPerson?>,
    personPanelVisible: MutableState<Boolean>,
    castFocusRestoreTrigger: MutableIntState
) {
    CastAndCrewCarousel(
        items = castAndCrew.value,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                // Bring the secondary content into view when the carousel gains focus
                if (it.hasFocus && bodyScrollState.value != secondaryContentYPx.value)
                    // The equality check skips the animation when the body is already at the
                    // offset, and the scroll runs in the passed scope because it suspends.
                    coroutineScope.launch { scrollToTarget(bodyScrollState, secondaryContentYPx.value) }
            },
        onPersonClick = { credit ->
            selectedPerson.value = credit
            personPanelVisible.value = true
            detailsViewModel.openPerson(credit.personId)
        },
        restoreFocusCreditId = selectedPerson.value?.id,
        restoreFocusTrigger = castFocusRestoreTrigger.intValue
    )
}
