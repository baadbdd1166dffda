package com.welsaza.tv.ui.player

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.android.awaitFrame

private suspend fun focusAfterFrame(focusManager: FocusManager, targetRequester: FocusRequester) {
    // A forced clear drops focus even when a child holds it, so the request starts fresh.
    focusManager.clearFocus(force = true)
    // Let one frame pass so the cleared focus settles before requesting it again.
    awaitFrame()
    targetRequester.requestFocus()
}
