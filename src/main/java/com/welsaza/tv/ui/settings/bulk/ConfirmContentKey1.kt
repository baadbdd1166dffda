/*
 * Maps a lazy-list index to a key by applying key to items[index].
 */
package com.welsaza.tv.ui.settings.bulk

class ConfirmContentKey1(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws here.
        val item = items[index]
        return key(item)
    }
}
