package com.welsaza.tv.ui.settings

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

// After the audio-language panel closes, unmount its popup after a short delay and return focus to the row
internal suspend fun SettingsAudioLangPopupFocus(
    audioLangRowFocusRequester: FocusRequester,
    audioLangPanelVisible: androidx.compose.runtime.MutableState<Boolean>,
    audioLangPopupMounted: androidx.compose.runtime.MutableState<Boolean>
) {
    // Acts only once the panel is hidden and its popup is still mounted.
    if (audioLangPanelVisible.value) return
    if (!audioLangPopupMounted.value) return

    delay(300)
    audioLangPopupMounted.value = false
    // Wait a frame after unmounting so the popup is gone before focus returns to the row.
    withFrameNanos { }
    try {
        audioLangRowFocusRequester.requestFocus()
    } catch (e: Exception) {}
}
