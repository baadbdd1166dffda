package com.welsaza.tv.ui.player

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.android.awaitFrame

/**
 * Same clear, wait one frame, then request order as focusAfterFrame, fixed to the subtitle panel's
 * requester.
 */
private suspend fun focusSubtitlePanelAfterFrame(
    focusManager: FocusManager,
    subtitlePanelFocusRequester: FocusRequester
) {
    focusManager.clearFocus(force = true)
    // Let one frame pass so the cleared focus settles before requesting it again.
    awaitFrame()
    subtitlePanelFocusRequester.requestFocus()
}
