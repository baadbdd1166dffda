/*
 * Returns a focus listener that copies each focus change into itemFocused and sets focusedMovie
 * only on gaining focus, so losing focus keeps the last movie.
 */
package com.welsaza.tv.ui.collection

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import com.welsaza.tv.data.db.models.LogicalMediaItem

private fun MovieFocusListener(
    movie: LogicalMediaItem,
    itemFocused: MutableState<Boolean>,
    focusedMovie: MutableState<LogicalMediaItem?>
): (FocusState) -> Unit {
    return {
        itemFocused.value = it.isFocused
        if (it.isFocused) {
            focusedMovie.value = movie
        }
    }
}
