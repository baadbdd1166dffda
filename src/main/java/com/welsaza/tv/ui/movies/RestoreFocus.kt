/*
 * Turns a remembered letter into a focus request on the matching list item. It rebuilds the item's
 * "mv_" or "col_" key to find that item's requester.
 */
package com.welsaza.tv.ui.movies

import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

// Moves focus back to the item for the last focused letter, or to the first visible item
internal suspend fun restoreFocus(
    letterToIndexMap: Map<Char, Int>,
    lastFocusedLetter: Char,
    movieListState: LazyListState,
    sortedItems: List<MovieLibraryItem>,
    itemFocusRequesters: Map<String, FocusRequester>
) {
    // An unmapped letter falls back to the first visible index. For example, 'Q' with no entry and
    // a first visible index of 7 gives 7.
    val targetIndex = letterToIndexMap[lastFocusedLetter] ?: movieListState.firstVisibleItemIndex

    val itemToFocus = sortedItems.getOrNull(targetIndex)

    if (itemToFocus != null) {
        val focusKey = when (itemToFocus) {
            is MovieLibraryItem.Movie -> "mv_${itemToFocus.item.item.id}"
            is MovieLibraryItem.Collection -> "col_${itemToFocus.entity.id}"
        }

        // requestFocus throws if the requester is not attached yet, and this failure is only
        // logged.
        try {
            itemFocusRequesters[focusKey]?.requestFocus()
        } catch (e: Exception) {
            Log.w("MoviesScreen", "FocusRequester for key $focusKey is not attached.")
        }
    }
}
