/*
 * Runs when an item gains focus and stores that item's key in the shared Compose state and on the
 * view model.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.runtime.MutableState

internal class FocusedItemAction(
    private val key: String,
    private val moviesViewModel: MoviesViewModel,
    private val focusedItemKey: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        focusedItemKey.value = key
        moviesViewModel.lastFocusedItemKey = key
    }
}
