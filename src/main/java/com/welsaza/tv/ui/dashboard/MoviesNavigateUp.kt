/*
 * Scrolls the list back to its first item, then marks the last focused carousel index as pending
 * focus.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun moviesNavigateUp(
    lazyListState: LazyListState,
    cwLastFocusedIdx: MutableIntState,
    cwPendingFocusIdx: MutableState<Int?>,
) {
    lazyListState.animateScrollToItem(0)
    // This runs only after the suspending scroll returns, so the focus request comes once item 0
    // is in place.
    cwPendingFocusIdx.value = cwLastFocusedIdx.intValue
}
