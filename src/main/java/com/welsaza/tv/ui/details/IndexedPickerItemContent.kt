/*
 * Draws the search result at a given index as a TmdbSearchResultItem; clicking the row hands that
 * same result to onShowSelected.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class IndexedPickerItemContent(
    private val items: List<TmdbSearchResult>,
    private val onShowSelected: (TmdbSearchResult) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val result = items[index]
        // The click lambda captures this row's result, not the index.
        TmdbSearchResultItem(
            result = result,
            onClick = { onShowSelected(result) },
        )
    }
}
