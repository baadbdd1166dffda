/*
 * Draws one recently-added episode carousel cell for either a Single episode or a Group. It
 * reduces the cell to one media item id for focus reporting. Click passes the whole carousel item
 * on. Focus reports idx and then that id. The cell asks for focus only when pendingFocusIdx equals
 * idx.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.welsaza.tv.ui.components.RecentlyAddedEpisodeItem

internal class RecentlyAddedEpisodeCarouselItemContent(
    private val items: List<EpisodeCarouselItem>,
    private val onItemClick: (EpisodeCarouselItem) -> Unit,
    private val onItemIndexFocused: (Int) -> Unit,
    private val onItemFocused: (Long) -> Unit,
    private val pendingFocusIdx: Int?,
    private val onPendingFocusConsumed: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        val carouselItem = items[idx]
        // A Group reports its representative episode's id, so focusing a group gives that one
        // episode id and not an id for the group.
        val mediaItemId = when (carouselItem) {
            is EpisodeCarouselItem.Single -> carouselItem.episode.item.id
            is EpisodeCarouselItem.Group -> carouselItem.representative.item.id
        }
        val onClick = remember(onItemClick, carouselItem) { { onItemClick(carouselItem) } }
        // This is keyed on mediaItemId rather than on carouselItem, so the lambda is rebuilt only
        // when the reported id or idx changes.
        val onFocus = remember(onItemIndexFocused, idx, onItemFocused, mediaItemId) {
            { _: String, _: String ->
                onItemIndexFocused(idx)
                onItemFocused(mediaItemId)
            }
        }
        RecentlyAddedEpisodeItem(
            item = carouselItem,
            onClick = onClick,
            onFocus = onFocus,
            requestFocus = pendingFocusIdx == idx,
            onFocusConsumed = onPendingFocusConsumed,
        )
    }
}
