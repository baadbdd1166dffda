package com.welsaza.tv.ui.settings

import com.welsaza.tv.source.local.LocalDrive

class DriveListContentType(
    private val items: List<LocalDrive>
) : (Int) -> Any? {
    // The item is only looked up; drives have no content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, matching the key lookup.
        items[index]
        return null
    }
}
