/*
 * Turns an item content-type function into one that takes only the index.
 */
package com.welsaza.tv.ui.movies

private class ItemsContentType(
    private val contentType: (MovieLibraryItem) -> Any,
    private val items: List<MovieLibraryItem>
) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
