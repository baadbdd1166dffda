/*
 * Moves focus back to the metadata language row once its panel has closed and the popup has been
 * unmounted.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun restoreMetadataRowFocus(
    metadataLanguageRowFocusRequester: FocusRequester,
    panelVisible: MutableState<Boolean>,
    popupMounted: MutableState<Boolean>,
) {
    if (panelVisible.value || !popupMounted.value) return
    delay(300)
    popupMounted.value = false
    // Waits one frame so the unmount is applied before focus is requested.
    withFrameNanos { }
    try {
        metadataLanguageRowFocusRequester.requestFocus()
    } catch (e: Exception) {
        // Ignored when the row can't take focus.
    }
}
