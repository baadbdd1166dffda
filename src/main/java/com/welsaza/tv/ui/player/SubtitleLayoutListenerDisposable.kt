/*
 * Pairs a SubtitleView with a layout-change listener, so that disposing the Compose effect removes
 * that listener from the view.
 */
package com.welsaza.tv.ui.player

import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.ui.SubtitleView

// Custom DisposableEffectResult for subtitle layout listener
internal class SubtitleLayoutListenerDisposable(
    private val sv: SubtitleView,
    private val listener: View.OnLayoutChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        sv.removeOnLayoutChangeListener(listener)
    }
}
