/*
 * Turns a key function of index and item into a key lookup by index alone, reading items[idx].
 */
package com.welsaza.tv.ui.dashboard

import com.welsaza.tv.data.db.models.LogicalMediaItem

internal class FavouritesCarouselItemKey(
    private val key: (Int, LogicalMediaItem) -> Any,
    private val items: List<LogicalMediaItem>,
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(idx, items[idx])
}
