/*
 * Handles input and lifecycle events for a Compose player screen: D-pad seeking, switching
 * subtitles off, attaching an ExoPlayer listener inside a DisposableEffect, and back presses. All
 * screen state lives in MutableState or MutableLongState holders that the caller passes in, read
 * and written through small accessor helpers. onSeekKeyDown starts a repeating seek coroutine and
 * stores it in seekJob. onSeekKeyUp cancels that job, adds one 10-second jump for a quick tap,
 * then resumes playback. The back handler closes an open panel through the closeActivePanel
 * callback, dismisses the up-next card, hides the controls, or pauses and marks the player as
 * exiting.
 */
package com.welsaza.tv.ui.player

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.welsaza.tv.data.model.OsSubtitleItem
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private fun playerScreenLambda182(state: MutableState<Boolean>): Boolean = state.value

private fun playerScreenLambda183(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Clears text-track overrides and disables subtitle rendering.
fun disableSubtitleRendering(player: ExoPlayer?, subtitleUri: MutableState<Uri?>, subtitleItem: MutableState<OsSubtitleItem?>, clearSubtitle: Boolean = false) {
    player?.let { exoPlayer ->
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
            ?.buildUpon()
            ?.clearOverridesOfType(C.TRACK_TYPE_TEXT) // Wipes out active text override preferences
            ?.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true) // Explicitly disables text tracks
            ?.build() ?: return
    }
    // With the default false, the loaded subtitle URI and item stay set and only text rendering is
    // switched off; when the player is null, only this clearing step can run.
    if (clearSubtitle) {
        // Reset the loaded subtitle URI and item
        writeUri49(subtitleUri, null)
        writeOsSubtitleItem52(subtitleItem, null)

    }
}

internal fun onSeekKeyDown(
    player: ExoPlayer?,
    seekJob: MutableState<Job?>,
    buttonPressTime: MutableLongState,
    coroutineScope: CoroutineScope,
    seekDirection: MutableState<SeekDirection>,
    isForwardSeek: MutableState<Boolean>,
    seekJumpAmount: MutableState<String>,
    isSeeking: MutableState<Boolean>,
    showControls: MutableState<Boolean>,
    pausedPositionMs: MutableLongState,
    isSeekFirstJump: MutableState<Boolean>,
    targetDirection: SeekDirection,
    hideControls: Boolean = true
) {
    if (player == null) return
    // If a seek is already running in the other direction, it is cancelled and restarted in the
    // new one. A running seek in the same direction means a key repeat, which is ignored so
    // buttonPressTime is not reset and the acceleration keeps building.
    if (seekJob.value?.isActive == true && readSeekDirection166(seekDirection) != targetDirection) {
        seekJob.value?.cancel()
    } else if (seekJob.value?.isActive == true) {
        return
    }
    writeSeekDirection167(seekDirection, targetDirection)
    // This press time drives the jump-size tiers in the loop below and the tap check in
    // onSeekKeyUp.
    buttonPressTime.longValue = System.currentTimeMillis()
    writeBoolean176(isForwardSeek, targetDirection == SeekDirection.FORWARD)
    // Shows the 10-second label at once, before the loop's first jump lands.
    writeString173(seekJumpAmount, formatSeekAmount(10_000L))
    writeBoolean164(isSeeking, true)
    if (hideControls) {
        writeBoolean139(showControls, false)
    }
    // Playback stays paused while scrubbing; onSeekKeyUp calls play().
    player.pause()
    seekJob.value = coroutineScope.launch {
        while (isActive) {
            val elapsed = System.currentTimeMillis() - buttonPressTime.longValue
            // Jump size grows with how long the key has been held: for example, 3 s held gives 30
            // s jumps, 5 s gives 120 s and anything over 6 s gives 300 s.
            val jumpMs = when {
                elapsed > 6_000L -> 300_000L
                elapsed > 4_000L -> 120_000L
                elapsed > 2_000L -> 30_000L
                else -> 10_000L
            }
            val newPos = if (targetDirection == SeekDirection.FORWARD)
                // Forward jumps are capped at the duration and backward jumps at 0, so scrubbing
                // stops at either end.
                minOf(player.currentPosition + jumpMs, player.duration)
            else
                maxOf(player.currentPosition - jumpMs, 0L)
            player.seekTo(newPos)
            writeLong145(pausedPositionMs, newPos)
            writeBoolean176(isForwardSeek, targetDirection == SeekDirection.FORWARD)
            writeString173(seekJumpAmount, formatSeekAmount(jumpMs))
            writeBoolean170(isSeekFirstJump, true)
            // Ticks come every 750 ms for the first 2 s of holding, then every 500 ms, so long
            // holds speed up in both jump size and rate.
            delay(if (elapsed > 2_000L) 500L else 750L)
        }
    }
}

internal fun onSeekKeyUp(
    player: ExoPlayer?,
    buttonPressTime: MutableLongState,
    seekJob: MutableState<Job?>,
    isSeeking: MutableState<Boolean>,
    seekDirection: MutableState<SeekDirection>,
    pausedPositionMs: MutableLongState,
    isForwardSeek: MutableState<Boolean>,
    seekJumpAmount: MutableState<String>,
    isSeekFirstJump: MutableState<Boolean>,
    targetDirection: SeekDirection
) {
    if (player == null) return
    // Measured from the latest accepted key-down, because repeated downs in the same direction do
    // not reset buttonPressTime.
    val holdDuration = System.currentTimeMillis() - buttonPressTime.longValue
    seekJob.value?.cancel()
    seekJob.value = null
    writeBoolean164(isSeeking, false)
    // Counts as a tap only if this key's direction is still the active one and it was released
    // within 300 ms. For example, a 200 ms press adds a 10 s jump, while after a 1 s hold the
    // position stays where the loop left it.
    if (readSeekDirection166(seekDirection) == targetDirection && holdDuration < 300L) {
        val newPos = if (targetDirection == SeekDirection.FORWARD)
            minOf(player.currentPosition + 10_000L, player.duration)
        else
            maxOf(player.currentPosition - 10_000L, 0L)
        player.seekTo(newPos)
        writeLong145(pausedPositionMs, newPos)
        writeBoolean176(isForwardSeek, targetDirection == SeekDirection.FORWARD)
        writeString173(seekJumpAmount, formatSeekAmount(10_000L))
        writeBoolean170(isSeekFirstJump, true)
    }
    // NONE marks that no seek is in progress, so the next key-down in either direction starts
    // fresh.
    writeSeekDirection167(seekDirection, SeekDirection.NONE)
    // Resumes playback whether or not the video was playing before the seek began.
    player.play()
}

internal fun playerScreenLambda191(
    exoPlayer: ExoPlayer?,
    viewModel: PlayerViewModel,
    coroutineScope: CoroutineScope,
    isPlaying: MutableState<Boolean>,
    context: Context,
    isBuffering: MutableState<Boolean>,
    videoDurationMs: MutableLongState,
    isExitingPlayer: MutableState<Boolean>,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult {
    // With no player there is nothing to attach, so an empty dispose handle is returned.
    if (exoPlayer == null) return disposableEffectScope.onDispose { }
    // These Ref holders are shared by the listener and the onDispose block, so disposal can cancel
    // whatever Job the listener stored there.
    val lastSentPosition = Ref.ObjectRef<Long?>()
    val resetDebounceJob = Ref.ObjectRef<Job?>()
    val listener = createPlayerListener(
        exoPlayer = exoPlayer,
        viewModel = viewModel,
        lastSentPosition = lastSentPosition,
        resetDebounceJob = resetDebounceJob,
        coroutineScope = coroutineScope,
        videoDurationMs = 60_000L,
        isPlaying = isPlaying,
        context = context,
        isBuffering = isBuffering,
        videoDurationMsState = videoDurationMs,
        isExitingPlayer = isExitingPlayer
    )
    exoPlayer.addListener(listener)
    // Seeds both flags from the player's current status, since the listener only reports changes
    // made after it is added.
    writeBoolean154(isPlaying, exoPlayer.isPlaying)
    writeBoolean151(isBuffering, exoPlayer.playbackState == Player.STATE_BUFFERING)
    // The pending job is cancelled before the listener is removed, so work queued by this effect
    // does not outlive it.
    return disposableEffectScope.onDispose {
        resetDebounceJob.element?.cancel()
        exoPlayer.removeListener(listener)
    }
}

/**
 * Closes whichever panel is currently visible. Idempotent: safe to call from
 * any of the back-press handlers because the second invocation becomes a
 * no-op once the booleans are false.
 */
internal fun playerScreenLambda193(
    focusManager: FocusManager,
    exoPlayer: ExoPlayer?,
    coroutineScope: CoroutineScope,
    showAudioMenu: MutableState<Boolean>,
    showSubtitleMenu: MutableState<Boolean>,
    showAspectMenu: MutableState<Boolean>,
    wasPlayingBeforeAudioPopup: MutableState<Boolean>,
    pendingFocusTarget: MutableState<PlayerControlFocusTarget>,
    source: String
) {
    // If several flags are set, the first match wins: audio, then subtitles, then aspect ratio.
    // All three flags are still cleared below.
    val openPanel = when {
        readBoolean25(showAudioMenu) -> Panel.AUDIO
        readBoolean28(showSubtitleMenu) -> Panel.SUBTITLES
        readBoolean34(showAspectMenu) -> Panel.ASPECT_RATIO
        else -> Panel.NONE
    }
    // Wrapped in runCatching so a logging failure, such as Firebase not being initialized, cannot
    // break back handling. The log runs even when no panel is open.
    runCatching {
        FirebaseCrashlytics.getInstance().log("PlayerBack: closeActivePanel trigger=$source panel=$openPanel")
    }
    if (openPanel == Panel.NONE) return

    // Focus held by controls inside the panel is dropped before the panel is hidden.
    focusManager.clearFocus(force = true)
    writeBoolean26(showAudioMenu, false)
    writeBoolean29(showSubtitleMenu, false)
    writeBoolean35(showAspectMenu, false)
    // This flag is checked whichever panel was open, not only the audio one.
    if (readBoolean57(wasPlayingBeforeAudioPopup)) {
        exoPlayer?.play()
    }
    // Focus goes back to the control that matches the closed panel; the PLAY_PAUSE branch is not
    // reached because NONE returned earlier.
    writePlayerControlFocusTarget79(
        pendingFocusTarget,
        when (openPanel) {
            Panel.AUDIO -> PlayerControlFocusTarget.AUDIO
            Panel.SUBTITLES -> PlayerControlFocusTarget.SUBTITLES
            Panel.ASPECT_RATIO -> PlayerControlFocusTarget.ASPECT_RATIO
            else -> PlayerControlFocusTarget.PLAY_PAUSE
        }
    )

    // Second-chance close, dispatched after the synchronous close above.
    coroutineScope.launch {
        // The launched block runs after this call returns and clears only the flag of the panel
        // found open, setting it false again if it was switched back on in the meantime.
        when (openPanel) {
            Panel.AUDIO -> writeBoolean26(showAudioMenu, false)
            Panel.SUBTITLES -> writeBoolean29(showSubtitleMenu, false)
            Panel.ASPECT_RATIO -> writeBoolean35(showAspectMenu, false)
            else -> Unit
        }
    }
}

internal fun playerScreenLambda195(
    activePanel: Panel,
    closeActivePanel: (source: String) -> Unit,
    exoPlayer: ExoPlayer?,
    lastUserInteractionMs: MutableLongState,
    isPlaying: MutableState<Boolean>,
    controlsVisible: MutableState<Boolean>,
    upNextCardVisible: MutableState<Boolean>,
    upNextCardDismissed: MutableState<Boolean>,
    isExitingPlayer: MutableState<Boolean>
) {
    // Every back press counts as user interaction, even when it only closes something.
    writeLong157(
        lastUserInteractionMs,
        System.currentTimeMillis()
    )
    runCatching {
        FirebaseCrashlytics.getInstance().log(
            "PlayerBack: outer fired activePanel=$activePanel isPlaying=${readBoolean153(isPlaying)} controlsVisible=${readBoolean138(controlsVisible)}"
        )
    }
    when {
        // 1. A panel is open: close it.
        activePanel != Panel.NONE -> closeActivePanel("outerBackHandler")
        // 2. Up-next card is showing: dismiss it, flag it as dismissed
        // and hide the controls, keeping the video playing.
        readBoolean81(upNextCardVisible) -> {
            writeBoolean82(upNextCardVisible, false)
            writeBoolean85(upNextCardDismissed, true)
            hideControls(controlsVisible)
        }

        // 3. Video is playing and the player-controls HUD is on
        // screen: dismiss the HUD only. Do NOT exit, do NOT pause.
        readBoolean153(isPlaying) && readBoolean138(controlsVisible) -> {
            hideControls(controlsVisible)
        }

        // 4. Otherwise: pause and flag the player as exiting.
        else -> {
            // Only reached when no panel or up-next card is showing and either playback is stopped
            // or the controls are already hidden.
            exoPlayer?.pause()
            writeBoolean108(isExitingPlayer, true)
        }
    }
}
