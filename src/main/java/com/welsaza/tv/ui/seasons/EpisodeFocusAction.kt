/*
 * Focus listener that stores its episode id as the last focused one, ignoring focus loss.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.ui.focus.FocusState

internal class EpisodeFocusAction(
        private val viewModel: SeasonsViewModel,
        private val epId: Long
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) {
            viewModel.setLastFocusedEpisodeId(epId)
        }
    }
}
