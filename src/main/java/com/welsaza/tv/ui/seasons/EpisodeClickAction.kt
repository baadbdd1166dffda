/*
 * Click handler object that flags a pending focus restore in the view model, then passes its
 * episode id on.
 */
package com.welsaza.tv.ui.seasons

internal class EpisodeClickAction(
        private val viewModel: SeasonsViewModel,
        private val onEpisodeClick: (Long) -> Unit,
        private val epId: Long
) : () -> Unit {
    override fun invoke() {
        viewModel.setPendingFocusRestore(true)
        onEpisodeClick(epId)
    }
}
