package com.welsaza.tv.ui.collection

import com.welsaza.tv.data.db.models.LogicalMediaItem

// Adapts an indexed key lambda to the index-only form used by the lazy list.
private fun MovieItemKey(
    items: List<LogicalMediaItem>,
    key: (index: Int, item: LogicalMediaItem) -> Any
): (Int) -> Any {
    // items must match the lazy list's count, or indexing throws.
    return { index -> key(index, items[index]) }
}
