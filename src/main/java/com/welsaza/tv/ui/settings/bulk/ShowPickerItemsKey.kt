/*
 * Builds a lazy-list key by passing both the index and items[index] to key.
 */
package com.welsaza.tv.ui.settings.bulk

class ShowPickerItemsKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
