/*
 * After the passthrough panel closes, keeps its popup mounted for 300 ms, then unmounts it and,
 * one frame later, refocuses the passthrough row.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.delay

suspend fun hidePassthroughPopupAndFocusRow(
    passthroughRowFocusRequester: FocusRequester,
    passthroughPanelVisible: MutableState<Boolean>,
    passthroughPopupMounted: MutableState<Boolean>
) {
    // Runs only when the panel is hidden yet its popup is still mounted.
    if (passthroughPanelVisible.value || !passthroughPopupMounted.value) {
        return
    }
    delay(300L)
    passthroughPopupMounted.value = false
    withFrameNanos { }
    try {
        passthroughRowFocusRequester.requestFocus()
    } catch (_: Exception) {
        // Focus target can be unavailable during transition/teardown.
    }
}
