/*
 * Jumps the list to a letter's start index, or to index 0 if the letter isn't mapped.
 */
package com.welsaza.tv.ui.shows

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToLetter(
    letterToIndexMap: Map<Char, Int>,
    letter: Char,
    showListState: LazyListState
) {
    val targetIndex = letterToIndexMap[letter] ?: 0
    showListState.scrollToItem(targetIndex)
}
