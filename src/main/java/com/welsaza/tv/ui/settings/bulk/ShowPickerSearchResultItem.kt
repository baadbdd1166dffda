/*
 * Draws one row of show picker search results by casting items[index] to TmdbSearchResult and
 * passing it to TmdbSearchResultItem with a callback.
 */
package com.welsaza.tv.ui.settings.bulk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welsaza.tv.ui.details.TmdbSearchResult
import com.welsaza.tv.ui.details.TmdbSearchResultItem

class ShowPickerSearchResultItem(private val items: List<Any?>, private val onShowSelected: (TmdbSearchResult) -> Unit) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val result = items[index] as TmdbSearchResult
        // The callback captures this row's result, so it reports exactly that result to
        // onShowSelected.
        TmdbSearchResultItem(result, {
            onShowSelected(result)
        })
    }
}
