package com.welsaza.tv.ui.folders

import kotlin.jvm.internal.Lambda

/* Key provider for the folder list items. */
internal class PremiumizeFolderBrowserItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(arity = 1), (Int) -> Any? {
    /**
     * The key comes from the item at index, so index must be within items.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
