/*
 * Looks up an element by index and returns contentType applied to it.
 */
package com.welsaza.tv.ui.movies

private class UpcomingContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
