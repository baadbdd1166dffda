/*
 * Requests focus on the given requester only if the panel is visible, and only after waiting one
 * frame; any exception from the request is swallowed.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun settingsScreenRequestMetadataLanguagePanelFocus(
    requester: FocusRequester,
    panelVisible: MutableState<Boolean>,
) {
    if (!panelVisible.value) return
    withFrameNanos { }
    try {
        requester.requestFocus()
    } catch (_: Exception) {
        // Focus may not be ready yet.
    }
}
