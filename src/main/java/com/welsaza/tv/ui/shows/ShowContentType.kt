package com.welsaza.tv.ui.shows

import com.welsaza.tv.data.db.models.LogicalMediaItem

class ShowContentType(val contentType: (LogicalMediaItem) -> Any?, val items: List<LogicalMediaItem>) : (Int) -> Any? {
    /**
     * The content type may be null; index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
