/*
 * Restores the activity window's color mode when the enclosing Compose effect is disposed. The
 * shared state holds the saved mode, and -1 means nothing was saved.
 */
package com.welsaza.tv.ui.player

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState

/** Restore the pre-player window color mode. */
class ColorModeRestoreEffect(
    private val activity: android.app.Activity?,
    private val originalColorModeState: MutableIntState
) : DisposableEffectResult {
    override fun dispose() {
        if (activity != null && originalColorModeState.intValue != -1) {
            activity.window.colorMode = originalColorModeState.intValue
            Log.d("PlayerScreen", "HDR: restored color mode on player exit")
            // Resetting the state to -1 makes a second dispose do nothing.
            originalColorModeState.intValue = -1
        }
    }
}
