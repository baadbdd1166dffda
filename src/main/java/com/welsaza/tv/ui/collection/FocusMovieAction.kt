/*
 * Returns a callback that stores the given movie in the shared focused-movie state when run.
 */
package com.welsaza.tv.ui.collection

import androidx.compose.runtime.MutableState
import com.welsaza.tv.data.db.models.LogicalMediaItem

private fun FocusMovieAction(
    movie: LogicalMediaItem,
    focusedMovie: MutableState<LogicalMediaItem?>
): () -> Unit {
    return {
        focusedMovie.value = movie
    }
}
