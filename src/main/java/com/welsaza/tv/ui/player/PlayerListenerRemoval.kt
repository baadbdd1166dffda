/*
 * Disposes the player listener effect. It cancels any pending long-pause eviction job so that job
 * cannot fire after the screen leaves, then detaches the listener from the player.
 */
package com.welsaza.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

class PlayerListenerRemoval(
    private val poolEvictionJob: Ref.ObjectRef<Job?>,
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerEventListener
) : DisposableEffectResult {
    override fun dispose() {
        poolEvictionJob.element?.cancel()
        exoPlayer.removeListener(listener)
    }
}
