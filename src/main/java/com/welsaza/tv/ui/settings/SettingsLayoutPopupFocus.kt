package com.welsaza.tv.ui.settings

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

// After the layout panel closes, unmount its popup after a short delay and return focus to the row
internal suspend fun SettingsLayoutPopupFocus(
    layoutRowFocusRequester: FocusRequester,
    layoutPanelVisible: androidx.compose.runtime.MutableState<Boolean>,
    layoutPopupMounted: androidx.compose.runtime.MutableState<Boolean>
) {
    // Acts only when the panel is hidden and its popup is still mounted.
    if (layoutPanelVisible.value) return
    if (!layoutPopupMounted.value) return

    delay(300)
    layoutPopupMounted.value = false
    // One frame after unmounting, the popup is gone before focus goes back to the row.
    withFrameNanos { }
    try {
        layoutRowFocusRequester.requestFocus()
    } catch (e: Exception) {}
}
