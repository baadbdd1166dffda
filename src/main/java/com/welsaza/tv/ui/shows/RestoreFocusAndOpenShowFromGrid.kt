/*
 * Grid click callback: it first sets the view model's focus-restore flag, then passes the show's
 * id to the open callback.
 */
package com.welsaza.tv.ui.shows

import com.welsaza.tv.data.db.models.LogicalMediaItem

class RestoreFocusAndOpenShowFromGrid(
    private val tvShowsViewModel: ShowsViewModel,
    private val onShowClick: (Long) -> Unit,
    private val show: LogicalMediaItem
) : () -> Unit {
    override fun invoke() {
        tvShowsViewModel.pendingFocusRestore = true
        onShowClick(show.item.id)
    }
}
