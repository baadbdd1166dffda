/*
 * Turns an (index, item) key function into one that takes only the index.
 */
package com.welsaza.tv.ui.movies

private class IndexedItemKey(
    private val key: (Int, MovieLibraryItem) -> Any,
    private val items: List<MovieLibraryItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
