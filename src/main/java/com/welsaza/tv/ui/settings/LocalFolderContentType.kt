package com.welsaza.tv.ui.settings

import com.welsaza.tv.source.local.LocalFolder

class LocalFolderContentType(
    private val items: List<LocalFolder>
) : (Int) -> Any? {
    // The item is only looked up; folders have no content type.
    override operator fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, matching the key lookup.
        items[index]
        return null
    }
}
