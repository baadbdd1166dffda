package com.welsaza.tv.ui.player

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Mirrors player playing, buffering and duration into Compose state and runs the long-pause
 * decoder eviction timer. The pause start and the timer job sit in shared Ref holders, so
 * PlayerListenerRemoval cancels this same job.
 */
class PlayerEventListener internal constructor(
    private val exoPlayer: ExoPlayer,
    private val playerViewModel: PlayerViewModel,
    private val pauseStartedAtMs: Ref.ObjectRef<Long?>,
    private val poolEvictionJob: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val longPauseThresholdMs: Long,
    private val isPlayingState: MutableState<Boolean>,
    private val context: Context,
    private val isBufferingState: MutableState<Boolean>,
    private val durationMsState: MutableLongState,
    private val isExitingPlayerState: MutableState<Boolean>
) : Player.Listener {

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlayingState.value = playing

        // Notify ViewModel only when READY.
        if (exoPlayer.playbackState == Player.STATE_READY) {
            // Clamped so the ViewModel never receives a negative position.
            val pos = exoPlayer.currentPosition.coerceAtLeast(0L)
            // An unknown duration (TIME_UNSET) is reported as 0.
            val dur = if (exoPlayer.duration != C.TIME_UNSET) exoPlayer.duration else 0L
            if (playing) playerViewModel.onPlaybackStarted(pos, dur)
            else playerViewModel.onPlaybackPaused(pos, dur)
        }

        if (!playing) {
            // Playback paused — record when it started and start the long-pause eviction timer
            pauseStartedAtMs.element = System.currentTimeMillis()

            // Cancel any existing timer, then start a new one that fires after longPauseThresholdMs
            poolEvictionJob.element?.cancel()
            // Only one eviction timer exists at a time, so repeated pause callbacks restart the
            // countdown from the latest pause.
            poolEvictionJob.element = scope.launch {
                delay(longPauseThresholdMs)
                // Still paused after threshold — release decoders
                android.util.Log.i(
                    "TvPlayer",
                    "Long pause (${longPauseThresholdMs / 1000}s) — evicting decoder pools"
                )
                // Reached only if playback did not resume first, because resuming cancels this job
                // during the delay.
                playerViewModel.evictStreamingConnectionPool()
            }
        } else {
            // Playback resumed — compute pause duration and clean up
            val pauseDurationMs =
                pauseStartedAtMs.element?.let { started -> System.currentTimeMillis() - started }
                    ?: 0L

            // Cancel the eviction timer (pause ended before threshold)
            poolEvictionJob.element?.cancel()
            // Both holders are cleared, so a later resume with no recorded pause counts as a 0 ms
            // pause and skips the re-sync.
            poolEvictionJob.element = null
            pauseStartedAtMs.element = null

            // Uses >=, so with a 300000 ms threshold a pause of exactly 300000 ms triggers the
            // re-sync.
            if (pauseDurationMs >= longPauseThresholdMs) {
                // Seek-to-self re-syncs all renderers after a long pause.
                val pos = exoPlayer.currentPosition.coerceAtLeast(0L)
                android.util.Log.i(
                    "PlayerScreen",
                    "Long pause detected (${pauseDurationMs / 1000}s) — re-syncing renderers via seek-to-self at ${pos}ms"
                )
                // A failed seek is swallowed, so resuming never fails because of the re-sync.
                try {
                    exoPlayer.seekTo(pos)
                } catch (_: Exception) {
                    // Best-effort re-sync
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        android.util.Log.e(
            "PlayerScreen",
            "Playback error: ${error.errorCodeName} — ${error.message}",
            error
        )
        // Show a user-friendly message so a fatal error is never completely silent
        val message = when (error.errorCode) {
            // Unlisted error codes fall through to the generic message.
            PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND ->
                "File not found."

            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ->
                "Network error. Please check your connection."

            PlaybackException.ERROR_CODE_DECODING_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED ->
                "This video format is not supported on this device."

            else ->
                "Playback error. Please try again."
        }
        // Every error is logged and shown, even when a message was already displayed for an
        // earlier error.
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show()
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Any state other than BUFFERING clears the flag, including IDLE and ENDED.
        isBufferingState.value = state == Player.STATE_BUFFERING
        // Publishes the duration on every READY. onPlaybackStarted can be reached from here and
        // from onIsPlayingChanged for the same start.
        if (state == Player.STATE_READY) {
            val dur = if (exoPlayer.duration != C.TIME_UNSET) exoPlayer.duration else 0L
            durationMsState.longValue = dur
            // Notify ViewModel that playback started, only when the player is actually playing.
            if (exoPlayer.isPlaying) {
                val pos = exoPlayer.currentPosition.coerceAtLeast(0L)
                val d = if (exoPlayer.duration != C.TIME_UNSET) exoPlayer.duration else 0L
                playerViewModel.onPlaybackStarted(pos, d)
            }
        }
        if (state == Player.STATE_ENDED) {
            // Explicitly update playback to ensure 100% state is hit
            val finalPos = exoPlayer.duration?.takeIf { it > 0 } ?: exoPlayer.currentPosition
            val finalDur = exoPlayer.duration?.takeIf { it > 0 } ?: 0L
            // The completed update is sent before the stop event, and both run before playback is
            // stopped.
            playerViewModel.updatePlaybackWithDuration(finalPos, finalDur, true)
            playerViewModel.onPlaybackStopped(finalPos, finalDur)

            // Runs stopPlaybackOnEnd in a coroutine after the ViewModel has the final position.
            scope.launch {
                stopPlaybackOnEnd(exoPlayer, isExitingPlayerState)
            }
        }
    }
}

/** Builds the listener PlayerScreen attaches to its player; the two refs are shared with dispose. */
internal fun createPlayerListener(
    exoPlayer: ExoPlayer,
    viewModel: PlayerViewModel,
    lastSentPosition: Ref.ObjectRef<Long?>,
    resetDebounceJob: Ref.ObjectRef<Job?>,
    coroutineScope: CoroutineScope,
    videoDurationMs: Long,
    isPlaying: MutableState<Boolean>,
    context: Context,
    isBuffering: MutableState<Boolean>,
    videoDurationMsState: MutableLongState,
    isExitingPlayer: MutableState<Boolean>
): PlayerEventListener = PlayerEventListener(
    exoPlayer, viewModel, lastSentPosition, resetDebounceJob, coroutineScope, videoDurationMs,
    isPlaying, context, isBuffering, videoDurationMsState, isExitingPlayer
)

/** At the end of the file: stops the player and flags the screen to leave. */
internal fun stopPlaybackOnEnd(exoPlayer: ExoPlayer, isExitingPlayer: MutableState<Boolean>) {
    exoPlayer.stop()
    isExitingPlayer.value = true
}
