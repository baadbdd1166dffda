package com.welsaza.tv.ui.settings

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

// On opening, move focus into the layout panel after the next frame
internal suspend fun SettingsLayoutPanelFocus(
    layoutPanelFocusRequester: FocusRequester,
    layoutPanelVisible: androidx.compose.runtime.MutableState<Boolean>
) {
    if (!layoutPanelVisible.value) return
    // Wait one frame so the panel is attached before it takes focus.
    withFrameNanos { }
    try {
        layoutPanelFocusRequester.requestFocus()
    } catch (e: Exception) {}
}
