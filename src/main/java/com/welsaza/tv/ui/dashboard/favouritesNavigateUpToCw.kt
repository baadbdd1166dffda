/*
 * Scrolls the list back to item 0, then copies the Cw row's last focused index into its pending
 * focus.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun favouritesNavigateUpToCw(
    lazyListState: LazyListState,
    cwLastFocusedIdx: MutableIntState,
    cwPendingFocusIdx: MutableState<Int>
) {
    lazyListState.animateScrollToItem(0)
    // Set after the scroll completes.
    cwPendingFocusIdx.value = cwLastFocusedIdx.intValue
}
