/*
 * Restores the window's preferred display mode id to the value captured before playback when the
 * Compose effect is disposed. A value of -1 means nothing was captured, so nothing is restored.
 */
package com.welsaza.tv.ui.player

import android.app.Activity
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult

/** Restore the pre-player display mode on exit. */
class DisplayModeRestoreEffect(
    private val act: Activity?,
    private val original: Int
) : DisposableEffectResult {
    override fun dispose() {
        val currentAct = act
        if (currentAct != null && original != -1) {
            val currentMode = currentAct.window.attributes.preferredDisplayModeId
            // The window attributes are rewritten only when the mode actually differs.
            if (currentMode != original) {
                val lp = currentAct.window.attributes
                lp.preferredDisplayModeId = original
                // Assigning the attributes back to the window applies the change.
                currentAct.window.attributes = lp
                Log.d("PlayerScreen", "FrameRate: restored display mode $original")
            }
        }
    }
}
