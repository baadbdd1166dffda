package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/**
 * Moves focus into the subtitle-language panel once it is visible.
 */
internal suspend fun settingsScreenRequestSubtitleLangPanelFocus(
    requester: FocusRequester,
    panelVisible: MutableState<Boolean>,
) {
    if (!panelVisible.value) return
    // One frame lets the panel attach the requester. An earlier request can throw, which is
    // ignored.
    withFrameNanos { }
    try {
        requester.requestFocus()
    } catch (_: Exception) {
        // Focus may not be ready yet.
    }
}
