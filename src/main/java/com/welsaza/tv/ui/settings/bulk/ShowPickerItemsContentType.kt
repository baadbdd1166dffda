/*
 * Reports a null content type for every index of the show picker list.
 */
package com.welsaza.tv.ui.settings.bulk

class ShowPickerItemsContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading items here still throws on an out-of-range index.
        val item = items[index]
        return null
    }
}
