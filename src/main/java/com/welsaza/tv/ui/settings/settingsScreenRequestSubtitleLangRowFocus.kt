package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun settingsScreenRequestSubtitleLangRowFocus(
    requester: FocusRequester,
    panelVisible: MutableState<Boolean>,
    popupMounted: MutableState<Boolean>,
) {
    // Runs only after the panel has closed and while the popup is still mounted.
    if (panelVisible.value) return
    if (!popupMounted.value) return

    delay(300) // unmount the popup after a short delay, then return focus to the row
    popupMounted.value = false

    // Waits one frame after unmounting so the row can accept focus.
    withFrameNanos { }
    try {
        requester.requestFocus()
    } catch (_: Exception) {
    }
}
