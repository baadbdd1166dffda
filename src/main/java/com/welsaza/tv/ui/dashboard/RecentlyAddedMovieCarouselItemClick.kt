/*
 * Holds a media item and, when invoked, passes that item to onItemClick.
 */
package com.welsaza.tv.ui.dashboard

import com.welsaza.tv.data.db.models.LogicalMediaItem

internal class RecentlyAddedMovieCarouselItemClick(
    private val onItemClick: (LogicalMediaItem) -> Unit,
    private val mediaItem: LogicalMediaItem,
) : () -> Unit {
    override fun invoke() = onItemClick(mediaItem)
}
