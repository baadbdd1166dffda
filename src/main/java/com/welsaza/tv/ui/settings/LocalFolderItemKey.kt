/*
 * Maps an index to a list key via the key function, given index and folder.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.source.local.LocalFolder

class LocalFolderItemKey(
    private val key: (index: Int, item: LocalFolder) -> Any,
    private val items: List<LocalFolder>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
