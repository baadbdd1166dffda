package com.welsaza.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult

/** No-op disposable for the player event listener effect. */
class PlayerListenerNoOpDisposable : DisposableEffectResult {
    /**
     * This effect has nothing to release, so dispose does nothing.
     */
    override fun dispose() {
        // No-op
    }
}
