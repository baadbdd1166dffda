/*
 * Draws one favourites carousel cell as a RecentlyAddedMovieItem and ties its click and focus to
 * the item at idx. Focus reports the index first, then the item's id. The cell asks for focus only
 * when pendingFocusIdx equals idx, and it gets onPendingFocusConsumed to clear that request.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.components.RecentlyAddedMovieItem

internal class FavouritesCarouselItemContent(
    private val items: List<LogicalMediaItem>,
    private val onItemClick: (LogicalMediaItem) -> Unit,
    private val onItemIndexFocused: (Int) -> Unit,
    private val onItemFocused: (Long) -> Unit,
    private val pendingFocusIdx: Int?,
    private val onPendingFocusConsumed: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        val mediaItem = items[idx]
        // The lambda is rebuilt only when the callback or the item changes, so recompositions with
        // the same item keep it.
        val onClick = remember(onItemClick, mediaItem) { { onItemClick(mediaItem) } }
        val onFocus = remember(onItemIndexFocused, idx, onItemFocused, mediaItem) {
            { _: String, _: String ->
                onItemIndexFocused(idx)
                onItemFocused(mediaItem.item.id)
            }
        }
        RecentlyAddedMovieItem(
            mediaItem = mediaItem,
            onClick = onClick,
            onFocus = onFocus,
            requestFocus = pendingFocusIdx == idx,
            onFocusConsumed = onPendingFocusConsumed,
            false,
        )
    }
}
