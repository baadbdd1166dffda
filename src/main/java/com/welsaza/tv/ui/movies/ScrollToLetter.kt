package com.welsaza.tv.ui.movies

import androidx.compose.foundation.lazy.LazyListState

// Scrolls the list to the first item for the given letter, or to the top if none is mapped
internal suspend fun scrollToLetter(
    letterToIndexMap: Map<Char, Int>, letter: Char, movieListState: LazyListState
) {
    // A letter with no entry falls back to index 0, the top of the list.
    val index = letterToIndexMap[letter] ?: 0
    movieListState.scrollToItem(index)
}
