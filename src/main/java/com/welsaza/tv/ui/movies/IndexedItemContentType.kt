/*
 * Maps a list index to the content type "collection" or "movie" for the item at that index.
 */
package com.welsaza.tv.ui.movies

private class IndexedItemContentType(
    private val items: List<MovieLibraryItem>
) : (Int) -> Any {
    override fun invoke(index: Int) =
        when (items[index]) {
            is MovieLibraryItem.Collection -> "collection"
            is MovieLibraryItem.Movie -> "movie"
        }
}
