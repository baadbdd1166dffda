/*
 * Maps a lazy-list index to a content type by applying contentType to items[index].
 */
package com.welsaza.tv.ui.settings.bulk

class ConfirmContentType1(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
