/*
 * Maps a list index to the content type of the item at that index.
 */
package com.welsaza.tv.ui.seasons

class ItemsContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int?, Any?> {
    override fun invoke(index: Int?): Any? = contentType.invoke(items.get(index!!))
}
