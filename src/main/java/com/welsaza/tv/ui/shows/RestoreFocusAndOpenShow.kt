/*
 * Sets the view model's focus-restore flag before passing the show's id to the open callback.
 */
package com.welsaza.tv.ui.shows

import com.welsaza.tv.data.db.models.LogicalMediaItem

class RestoreFocusAndOpenShow(
    private val tvShowsViewModel: ShowsViewModel,
    private val onShowClick: (Long) -> Unit,
    private val show: LogicalMediaItem
) : () -> Unit {
    override fun invoke() {
        tvShowsViewModel.pendingFocusRestore = true
        onShowClick(show.item.id)
    }
}
