/*
 * Renders one lazy grid cell by index. It looks up the item, builds its focus key, and draws a
 * GridLibraryItem with a click router, a focus recorder and a focus requester. The key format,
 * "mv_" or "col_" plus the id, must match the one in restoreFocus, or focus restore will miss the
 * cell.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class ItemsGridContent(
    private val items: List<MovieLibraryItem>,
    private val itemFocusRequesters: Map<String, FocusRequester>,
    private val moviesViewModel: MoviesViewModel,
    private val onMovieClick: (Long) -> Unit,
    private val onCollectionClick: (Long) -> Unit,
    private val focusedItemKey: MutableState<String?>
) {
    @Composable
    fun invoke(
        itemsScope: LazyGridItemScope,
        index: Int
    ) {
        val item = items[index]
        // For example, a collection with id 12 gets the key "col_12".
        val itemKey = when (item) {
            is MovieLibraryItem.Movie -> "mv_${item.item.item.id}"
            is MovieLibraryItem.Collection -> "col_${item.entity.id}"
        }
        // If no requester is registered for this key, the cell gets a new FocusRequester that
        // nothing else holds, so restoreFocus cannot reach it.
        GridLibraryItem(
            item = item,
            onClick = GridMovieItemClick(moviesViewModel, item, onMovieClick, onCollectionClick),
            onFocused = FocusedItemAction(itemKey, moviesViewModel, focusedItemKey),
            modifier = Modifier.focusRequester(itemFocusRequesters[itemKey] ?: FocusRequester())
        )
    }
}
