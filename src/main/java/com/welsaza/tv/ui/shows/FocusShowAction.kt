/*
 * Records a show as focused, both in UI state and in the view model, when invoked as a focus
 * callback.
 */
package com.welsaza.tv.ui.shows

import androidx.compose.runtime.MutableState
import com.welsaza.tv.data.db.models.LogicalMediaItem

class FocusShowAction(
    private val show: LogicalMediaItem,
    private val tvShowsViewModel: ShowsViewModel,
    private val focusedShowId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        focusedShowId.value = show.item.id
        tvShowsViewModel.lastFocusedShowId = show.item.id
    }
}
