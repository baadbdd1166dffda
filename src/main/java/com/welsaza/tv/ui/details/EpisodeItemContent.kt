/*
 * Draws the episode row at an index as an EpisodePickerItem, and a click passes that same row to
 * the view model's onEpisodeSelected.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class EpisodeItemContent(
    private val items: List<EpisodePickerRow.EpisodeRow>,
    private val viewModel: MetadataOverrideViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        EpisodePickerItem(
            episode = episode,
            onClick = { viewModel.onEpisodeSelected(episode) },
        )
    }
}
