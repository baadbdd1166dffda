/*
 * Moves focus into the source action panel after it becomes visible, waiting one frame so its
 * composed content can register the requester.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

suspend fun focusSourceActionPanel(
    sourceActionPanelFocusRequester: FocusRequester,
    sourceActionPanelVisible: MutableState<Boolean>
) {
    // Returns at once when hidden.
    if (!sourceActionPanelVisible.value) return
    withFrameNanos { }
    try {
        sourceActionPanelFocusRequester.requestFocus()
    } catch (_: Exception) {
        // Focus target may not be available yet.
    }
}
