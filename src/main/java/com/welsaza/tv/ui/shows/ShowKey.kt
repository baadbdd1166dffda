/*
 * Maps a list index to the key function's result for the show at that index.
 */
package com.welsaza.tv.ui.shows

import com.welsaza.tv.data.db.models.LogicalMediaItem

class ShowKey(
    val key: (LogicalMediaItem) -> Any,
    val items: List<LogicalMediaItem>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
