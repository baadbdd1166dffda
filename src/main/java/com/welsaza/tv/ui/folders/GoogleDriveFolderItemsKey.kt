/*
 * Adapts a key function that takes an index and a row into one that takes only the index, by
 * looking the row up in items.
 */
package com.welsaza.tv.ui.folders

import kotlin.jvm.internal.Lambda

class GoogleDriveFolderItemsKey(
    internal val key: (Int, GoogleDriveFolderRow) -> Any,
    internal val items: List<GoogleDriveFolderRow>
) : Lambda<Any>(1), (Int) -> Any {

    override fun invoke(index: Int): Any {
        return this.key(index, this.items[index])
    }
}
