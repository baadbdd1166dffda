/*
 * Returns the constant "show" for every valid index, and throws on an index outside items.
 */
package com.welsaza.tv.ui.shows

import com.welsaza.tv.data.db.models.LogicalMediaItem

class ShowLabel(
    val items: List<LogicalMediaItem>
) : (Int) -> Any{
    override fun invoke(i: Int): Any {
        items[i]
        return "show"
    }
}
