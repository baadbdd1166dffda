/*
 * Returns null as the content type for every row, but items[index] still throws for an
 * out-of-range index.
 */
package com.welsaza.tv.ui.folders

import kotlin.jvm.internal.Lambda

class GoogleDriveFolderItemsContentType(
    internal val items: List<GoogleDriveFolderRow>
) : Lambda<Any?>(1), (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        this.items[index]
        return null
    }
}
