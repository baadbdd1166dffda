/*
 * Maps an index to a row key by applying key to that element.
 */
package com.welsaza.tv.ui.movies

private class UpcomingItemsRowKeyByIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
