/*
 * Turns a list index into the content type of the item at that index.
 */
package com.welsaza.tv.ui.collection

import com.welsaza.tv.data.db.models.LogicalMediaItem

// Type lambda
internal class ItemsDefaultContentType(
    private val contentType: ((LogicalMediaItem) -> Any?)?,
    private val items: List<LogicalMediaItem>
) : Function1<Int, Any?> {

    /**
     * @param it the index.
     */
    override fun invoke(it: Int): Any? {
        val item = items[it]
        // Throws NullPointerException when contentType is null.
        return contentType!!(item)
    }
}
