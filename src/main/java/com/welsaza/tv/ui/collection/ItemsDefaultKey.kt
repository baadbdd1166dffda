/*
 * Turns a list index into the key of the item at that index, using the supplied key function.
 */
package com.welsaza.tv.ui.collection

import com.welsaza.tv.data.db.models.LogicalMediaItem

// Key lambda
internal class ItemsDefaultKey(
    private val key: ((LogicalMediaItem) -> Any),
    private val items: List<LogicalMediaItem>
) : Function1<Int, Any> {

    /**
     * @param it the index.
     */
    override fun invoke(it: Int): Any {
        val item = items[it]
        return key(item)
    }
}
