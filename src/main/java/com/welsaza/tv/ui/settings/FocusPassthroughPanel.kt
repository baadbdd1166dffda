/*
 * Moves focus into the passthrough panel once it is shown, waiting one frame so the panel's focus
 * target can attach first.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

suspend fun focusPassthroughPanel(
    passthroughPanelFocusRequester: FocusRequester,
    passthroughPanelVisible: MutableState<Boolean>
) {
    // Nothing to focus while hidden.
    if (!passthroughPanelVisible.value) return
    withFrameNanos { }
    try {
        passthroughPanelFocusRequester.requestFocus()
    } catch (_: Exception) {
        // Focus target may not be available yet.
    }
}
