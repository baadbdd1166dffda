package com.welsaza.tv.ui.shows

import com.welsaza.tv.data.db.models.LogicalMediaItem

class ShowContentType(val contentType: (LogicalMediaItem) -> Any?, val items: List<LogicalMediaItem>) : (Int) -> Any? {
    /**
     * The content type may be null; p1 must index items.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
