/*
 * When the Compose effect is disposed, pauses and releases an optional ExoPlayer, first reporting
 * the last position and duration to PlayerViewModel.
 */
package com.welsaza.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

// Custom DisposableEffectResult for player cleanup on dispose
internal class PlayerReleaseDisposable(
    private val exoPlayer: ExoPlayer?,
    private val playerViewModel: PlayerViewModel
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer?.let { player ->
            player.pause()
            val cleanupPos = player.currentPosition.coerceAtLeast(0L)
            // An unknown duration (C.TIME_UNSET) becomes 0, so the duration update is skipped, but
            // onPlaybackStopped still runs with 0.
            val cleanupDur = if (player.duration != C.TIME_UNSET) player.duration else 0L
            if (cleanupDur > 0L) {
                playerViewModel.updatePlaybackWithDuration(cleanupPos, cleanupDur, true)
            }
            playerViewModel.onPlaybackStopped(cleanupPos, cleanupDur)
            player.release()
        }
    }
}
