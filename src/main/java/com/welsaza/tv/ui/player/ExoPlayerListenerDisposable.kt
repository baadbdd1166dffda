/*
 * Pairs an ExoPlayer with a Player.Listener, so that ending the Compose effect calls dispose,
 * which detaches that listener from the player.
 */
package com.welsaza.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

// Custom DisposableEffectResult for ExoPlayer listener
internal class ExoPlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
