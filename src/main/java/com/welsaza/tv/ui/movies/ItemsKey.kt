/*
 * Turns an item key function into one that takes only the index.
 */
package com.welsaza.tv.ui.movies

private class ItemsKey(
    private val key: (MovieLibraryItem) -> Any,
    private val items: List<MovieLibraryItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
