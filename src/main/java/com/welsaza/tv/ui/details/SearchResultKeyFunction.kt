/*
 * Adapts a key lambda that takes an index and a result into one that takes only the index.
 */
package com.welsaza.tv.ui.details

private class SearchResultKeyFunction(
    private val key: (Int, TmdbSearchResult) -> Any,
    private val items: List<TmdbSearchResult>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
