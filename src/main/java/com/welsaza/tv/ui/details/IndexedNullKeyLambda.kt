/*
 * Maps any valid index to a null key; out-of-range indexes throw.
 */
package com.welsaza.tv.ui.details

private class IndexedNullKeyLambda(
    private val items: List<TmdbSearchResult>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
