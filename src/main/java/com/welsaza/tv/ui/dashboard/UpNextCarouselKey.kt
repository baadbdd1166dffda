/*
 * Produces a lazy list key for an index by fetching that item and passing the index and item to
 * the given key function.
 */
package com.welsaza.tv.ui.dashboard

import com.welsaza.tv.data.db.models.LogicalMediaItem

class UpNextCarouselKey(
    private val key: (Int, LogicalMediaItem) -> Any,
    private val items: List<LogicalMediaItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items.get(index))
    }
}
