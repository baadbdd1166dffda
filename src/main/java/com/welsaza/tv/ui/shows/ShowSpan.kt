package com.welsaza.tv.ui.shows

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.welsaza.tv.data.db.models.LogicalMediaItem

class ShowSpan(
    val span: (LazyGridItemSpanScope, LogicalMediaItem) -> GridItemSpan,
    val items: List<LogicalMediaItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan{
    /**
     * Looks up the item at index before calling the span function, so index must be within items.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
