/*
 * Shows the person details panel for the credit in selectedPerson, or nothing while it is null.
 * Opening an item from the panel clears personPanelVisible but leaves selectedPerson set, then
 * routes the item's id by its type.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.PersonDetails
import com.welsaza.tv.ui.details.PersonDetailsPanel

/**
 * Person details panel for the selected credit.
 */
@Composable
private fun SeasonsPersonPanelVisibility(
    selectedPerson: MutableState<MediaItemCreditWithPerson?>,
    personPanelFocusRequester: FocusRequester,
    onOpenShow: (Long) -> Unit,
    onEpisodeClick: (Long) -> Unit,
    personDetails: State<PersonDetails?>,
    personPanelVisible: MutableState<Boolean>,
) {
    selectedPerson.value?.let { creditWithPerson ->
        PersonDetailsPanel(
            details = personDetails.value,
            creditWithPerson = creditWithPerson,
            focusRequester = personPanelFocusRequester,
            onOpenMediaItem = { logicalItem: LogicalMediaItem ->
                personPanelVisible.value = false
                when (logicalItem.item.type) {
                    // Only SHOW items go to onOpenShow. Every other type, not just episodes, goes
                    // to onEpisodeClick.
                    MediaItemType.SHOW -> onOpenShow(logicalItem.item.id)
                    else -> onEpisodeClick(logicalItem.item.id)
                }
            },
        )
    }
}
