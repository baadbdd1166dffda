package com.welsaza.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult

// Custom DisposableEffectResult that does nothing on dispose
internal class NoOpDisposable3 : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves; nothing needs releasing.
     */
    override fun dispose() {
        // No cleanup needed
    }
}
