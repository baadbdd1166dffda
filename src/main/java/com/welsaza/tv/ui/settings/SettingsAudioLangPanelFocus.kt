package com.welsaza.tv.ui.settings

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

// On opening, move focus into the audio-language panel after the next frame
internal suspend fun SettingsAudioLangPanelFocus(
    audioLangPanelFocusRequester: FocusRequester,
    audioLangPanelVisible: androidx.compose.runtime.MutableState<Boolean>
) {
    if (!audioLangPanelVisible.value) return
    // Wait one frame so the panel is attached before it takes focus. Any failure is ignored.
    withFrameNanos { }
    try {
        audioLangPanelFocusRequester.requestFocus()
    } catch (e: Exception) {}
}
