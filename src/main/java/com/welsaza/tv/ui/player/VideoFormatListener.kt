/*
 * Reports the video frame rate and the audio codec to the view model, tagged with the stream url.
 * It also keeps the shared aspect-ratio state in step with the video size. Both size changes and
 * track changes re-read the frame rate.
 */
package com.welsaza.tv.ui.player

import androidx.compose.runtime.MutableFloatState
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

class VideoFormatListener internal constructor(
    private val videoAspectState: MutableFloatState,
    private val exoPlayer: ExoPlayer,
    private val playerViewModel: PlayerViewModel,
    private val url: String
) : Player.Listener {

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        reportFps()
        videoAspectState.floatValue = computeVideoAspect(videoSize)
    }

    override fun onTracksChanged(tracks: Tracks) {
        reportFps()
        // ACTIVELY pull audio format codec ID
        val audioFormat = exoPlayer.audioFormat
        // The audio codec is reported only when the player has an audio format.
        if (audioFormat != null) {
            playerViewModel.onAudioFormatChanged(
                audioFormat.sampleMimeType,
                audioFormat.codecs,
                url
            )
        }
    }

    fun reportFps() {
        val videoFormat = exoPlayer.videoFormat
        val fps = videoFormat
            ?.frameRate
            ?.takeIf { it != Format.NO_VALUE.toFloat() && it > 0f }
        playerViewModel.onVideoFormatChanged(fps, url)
    }
}
