package com.welsaza.tv.ui.collection

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

// Scrolls the movie list to the first entry of the letter, or to the top if the letter is unknown.
private fun ScrollToLetter(
    movieListState: LazyListState,
    letterToIndexMap: Map<Char, Int>,
    letter: Char
): suspend CoroutineScope.() -> Unit {
    return {
        // scrollToItem jumps without animation and suspends until the list has moved.
        movieListState.scrollToItem(letterToIndexMap[letter] ?: 0)
    }
}
