/*
 * Gives every search result the same null content type; out-of-range indexes still throw.
 */
package com.welsaza.tv.ui.details

private class SearchResultContentTypeFunction(
    private val items: List<TmdbSearchResult>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
