/*
 * On disposal, detaches the format listener and then reports a null frame rate, with no url, to
 * the view model.
 */
package com.welsaza.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class VideoFormatListenerRemoval(
    private val exoPlayer: ExoPlayer,
    private val listener: VideoFormatListener,
    private val playerViewModel: PlayerViewModel
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        playerViewModel.onVideoFormatChanged(null)
    }
}
