/*
 * Turns a key function of index and show into a key lookup by index alone.
 */
package com.welsaza.tv.ui.shows

import com.welsaza.tv.data.db.models.LogicalMediaItem

class IndexedShowKey(
    val key: (Int, LogicalMediaItem) -> Any,
    val items: List<LogicalMediaItem>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
