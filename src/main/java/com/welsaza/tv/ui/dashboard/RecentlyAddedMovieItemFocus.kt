/*
 * Focus callback for a movie cell: both String arguments are ignored, and it reports the stored
 * index first and then the media item's id.
 */
package com.welsaza.tv.ui.dashboard

import com.welsaza.tv.data.db.models.LogicalMediaItem

internal class RecentlyAddedMovieItemFocus(
    private val onItemIndexFocused: (Int) -> Unit,
    private val index: Int,
    private val onItemFocused: (Long) -> Unit,
    private val mediaItem: LogicalMediaItem,
) : (String, String) -> Unit {
    override fun invoke(identifier: String, extra: String) {
        onItemIndexFocused(index)
        onItemFocused(mediaItem.item.id)
    }
}
