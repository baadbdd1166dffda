package com.welsaza.tv.ui.shows

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.welsaza.tv.data.db.models.LogicalMediaItem

class ShowSpan(
    val span: (LazyGridItemSpanScope, LogicalMediaItem) -> GridItemSpan,
    val items: List<LogicalMediaItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan{
    /**
     * Looks up the item at p2 before calling the span function, so p2 must index items.
     */
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan =
        span(p1, items[p2])
}
