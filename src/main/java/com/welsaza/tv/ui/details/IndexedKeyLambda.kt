/*
 * Gives the key for a search result by passing both its index and the result.
 */
package com.welsaza.tv.ui.details

private class IndexedKeyLambda(
    private val key: (Int, TmdbSearchResult) -> Any?,
    private val items: List<TmdbSearchResult>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
