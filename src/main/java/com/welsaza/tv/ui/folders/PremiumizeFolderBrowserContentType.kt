package com.welsaza.tv.ui.folders

import kotlin.jvm.internal.Lambda

/* Content type provider for the folder list items; every item has the same (null) type. */
internal class PremiumizeFolderBrowserContentType(
    private val items: List<Any?>
) : Lambda<Any?>(arity = 1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read only so an index outside items still throws.
        items[index]
        return null
    }
}
