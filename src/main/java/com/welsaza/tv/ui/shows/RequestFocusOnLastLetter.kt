/*
 * Moves focus to the first show for the last focused letter, or to the first visible row if that
 * letter is not in the map.
 */
package com.welsaza.tv.ui.shows

import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.data.db.models.LogicalMediaItem

fun requestFocusOnLastLetter(
    letterToIndexMap: Map<Char, Int>,
    lastFocusedLetter: Char,
    showListState: LazyListState,
    sortedShows: List<LogicalMediaItem>,
    itemFocusRequesters: Map<Long, FocusRequester>
) {
    val targetIndex =
        letterToIndexMap[lastFocusedLetter] ?: showListState.firstVisibleItemIndex
    // For example, a letter not in the map with first visible index 5 targets sortedShows[5]. An
    // index past the list finds no show and does nothing.
    val showToFocus = sortedShows.getOrNull(targetIndex)
    if (showToFocus != null) {
        // A failure from requestFocus is logged as a warning and not rethrown.
        try {
            itemFocusRequesters[showToFocus.item.id]?.requestFocus()
        } catch (e: Exception) {
            Log.w("TvShowsScreen", "FocusRequester for show ${showToFocus.item.id} is not attached.")
        }
    }
}
