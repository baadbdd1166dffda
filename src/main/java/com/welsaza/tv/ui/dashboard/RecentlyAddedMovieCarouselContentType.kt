package com.welsaza.tv.ui.dashboard

import com.welsaza.tv.data.db.models.LogicalMediaItem

/**
 * An index outside items still throws before null is returned.
 */
class RecentlyAddedMovieCarouselContentType(
    private val items: List<LogicalMediaItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Only checks the index; every item shares the default content type.
        items.get(index)
        return null
    }
}
