/*
 * Draws the search result at an index as a TmdbSearchResultItem and hands a click to the view
 * model's onResultSelected. When the item being fixed is a TV_SHOW and the result is a show, a
 * long toast is shown first. That click moves this show's episodes and deletes the item, so the
 * toast names the target show, or says "selected show" when the name is null.
 */
package com.welsaza.tv.ui.details

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class SearchResultItemContent(
    private val items: List<TmdbSearchResult>,
    private val context: Context,
    private val viewModel: MetadataOverrideViewModel,
    private val itemType: State<OverrideItemType?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val result = items[index]
        TmdbSearchResultItem(
            result = result,
            onClick = {
                if (itemType.value == OverrideItemType.TV_SHOW && result is TmdbSearchResult.TvShow) {
                    val name = result.show.name
                    Toast.makeText(
                        context,
                        "Re-matching to ${name ?: "selected show"}\u2026",
                        Toast.LENGTH_LONG,
                    ).show()
                }
                viewModel.onResultSelected(result)
            },
        )
    }
}
