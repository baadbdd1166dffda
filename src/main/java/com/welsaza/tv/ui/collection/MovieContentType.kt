package com.welsaza.tv.ui.collection

import com.welsaza.tv.data.db.models.LogicalMediaItem

// Every movie row shares the same content type.
private fun MovieContentType(
    items: List<LogicalMediaItem>
): (Int) -> Any? {
    // Reading items[index] still throws for an index past the end.
    return { index ->
        items[index]
        "movie"
    }
}
