package com.welsaza.tv.ui.collection

import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.CoroutineScope

// Moves focus to the first movie of the letter, or to the first movie if the letter is unknown.
private fun RequestFocusForLetter(
    movieFocusRequesters: Map<Long, FocusRequester>,
    sortedMovies: List<LogicalMediaItem>,
    letterToIndexMap: Map<Char, Int>,
    letter: Char
): suspend CoroutineScope.() -> Unit {
    return {
        // sortedMovies must be non-empty and share letterToIndexMap's indices; a movie without a
        // requester leaves focus unchanged.
        movieFocusRequesters[sortedMovies[letterToIndexMap[letter] ?: 0].item.id]?.requestFocus()
    }
}
