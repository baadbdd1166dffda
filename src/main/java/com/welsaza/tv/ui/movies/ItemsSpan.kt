/*
 * Turns an item span function into the index-based form that a lazy grid span callback takes, and
 * passes the span scope through unchanged.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemsSpan(
    private val span: (LazyGridItemSpanScope, MovieLibraryItem) -> GridItemSpan,
    private val items: List<MovieLibraryItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
