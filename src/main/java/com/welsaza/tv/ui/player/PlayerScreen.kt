package com.welsaza.tv.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Display
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.welsaza.tv.data.AutoFrameRateMode
import com.welsaza.tv.data.model.OsSubtitleItem
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.android.awaitFrame

internal fun readString16(state: MutableState<String>): String = state.value

private fun readBoolean19(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean20(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean22(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean23(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readBoolean25(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean26(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readBoolean28(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean29(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readSubtitlePanelPage31(state: MutableState<SubtitlePanelPage>): SubtitlePanelPage = state.value

internal fun readBoolean34(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean35(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readString37(state: MutableState<String>): String = state.value

internal fun readUri48(state: MutableState<Uri?>): Uri? = state.value

internal fun readOsSubtitleItem51(state: MutableState<OsSubtitleItem?>): OsSubtitleItem? = state.value

private fun readString54(state: MutableState<String>): String = state.value

internal fun readBoolean57(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean58(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean67(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean68(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSubtitlePanelReturnTarget75(state: MutableState<SubtitlePanelReturnTarget>): SubtitlePanelReturnTarget =
    state.value

private fun readPlayerControlFocusTarget78(state: MutableState<PlayerControlFocusTarget>): PlayerControlFocusTarget =
    state.value

private fun readBoolean81(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean82(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean84(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean85(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean89(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean90(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean92(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean93(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFloat95(state: MutableFloatState): Float = state.floatValue

private fun readPlayerView104(state: MutableState<PlayerView?>): PlayerView? = state.value

private fun readBoolean107(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean108(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean111(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean112(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readInt117(state: MutableIntState): Int = state.intValue

// Switches the window to HDR color mode while HDR content plays; the original mode is kept
// in originalColorMode (-1 while nothing has been saved) and restored on dispose.
private fun DisposableEffectScope.hdrColorModeEffect120(
    activity: Activity?,
    isHdrContent: Boolean,
    originalColorMode: MutableIntState,
    videoHdrType: State<VideoHdrType>,
): DisposableEffectResult {
    if (activity != null && isHdrContent) {
        // Activity.display exists only from API 30. Older releases fall back to the window
        // manager's default display.
        val display: Display? = if (Build.VERSION.SDK_INT >= 30) {
            activity.display
        } else {
            activity.window.windowManager.defaultDisplay
        }
        // A null display or null HDR capabilities counts as no HDR support, so the window stays in
        // its current mode.
        val supportedHdrTypes = display?.hdrCapabilities?.supportedHdrTypes ?: IntArray(0)
        if (supportedHdrTypes.isNotEmpty()) {
            // Save the window's mode only once. If the effect runs again while HDR is already on,
            // this keeps the earlier value instead of storing COLOR_MODE_HDR as the original.
            if (readInt117(originalColorMode) == -1) {
                writeInt118(originalColorMode, activity.window.colorMode)
            }
            activity.window.colorMode = ActivityInfo.COLOR_MODE_HDR
            Log.d("PlayerScreen", "HDR: activated COLOR_MODE_HDR for " + readVideoHdrType115(videoHdrType) + " content")
        } else {
            Log.d("PlayerScreen", "HDR: display does not report HDR capability; leaving SDR mode")
        }
    }
    return onDispose {
        val original = readInt117(originalColorMode)
        // -1 means no mode was ever saved, because the content was not HDR or the display reported
        // no HDR types. In that case the window's color mode is left untouched.
        if (activity != null && original != -1) {
            activity.window.colorMode = original
        }
    }
}

private fun readFloat124(state: MutableFloatState): Float = state.floatValue

private fun readFloat127(state: MutableFloatState): Float = state.floatValue

// Tracks the video aspect ratio of the current player while it is attached.
private fun DisposableEffectScope.playerListenerEffect131(
    player: ExoPlayer?,
    videoAspect: MutableFloatState,
    model: PlayerViewModel?,
    url: String,
): DisposableEffectResult {
    // With no player there is nothing to observe, but an empty dispose is still needed to satisfy
    // DisposableEffect.
    if (player == null) {
        return onDispose { }
    }
    val listener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            writeFloat125(videoAspect, computeVideoAspect(videoSize))
        }
    }
    player.addListener(listener)
    // The listener only fires on later size changes, so the aspect is seeded from the player's
    // current size. Otherwise it would stay stale until the next change.
    writeFloat125(videoAspect, computeVideoAspect(player.videoSize))
    return onDispose {
        // Detaches from this player so a replaced or released player no longer writes into
        // videoAspect.
        player.removeListener(listener)
    }
}

// Returns the id of the display mode to switch to for the current frame rate, or null when
// auto frame rate is off, nothing fits, or the display already runs that mode.
private fun targetDisplayModeId132(
    activity: Activity?,
    liveVideoFrameRate: State<Float?>,
    autoFrameRateMode: State<AutoFrameRateMode>,
): Int? {
    val fps = readFloat122(liveVideoFrameRate)
    // A null frame rate means the rate is not yet known. Nothing is chosen until it is.
    if (activity != null && readAutoFrameRateMode121(autoFrameRateMode) == AutoFrameRateMode.AUTO && fps != null) {
        val display: Display? = if (Build.VERSION.SDK_INT >= 30) {
            activity.display
        } else {
            activity.window.windowManager.defaultDisplay
        }
        // No mode found for this fps means no switch.
        val mode = findBestDisplayMode(display, fps) ?: return null
        // Returns null when the display already runs the chosen mode, so callers never request a
        // switch to the same mode.
        if (display?.mode?.modeId == mode.modeId) {
            return null
        }
        return mode.modeId
    }
    return null
}

private fun readBoolean138(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean139(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean141(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean142(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLong144(state: MutableLongState): Long = state.longValue

private fun readLong147(state: MutableLongState): Long = state.longValue

private fun readBoolean150(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean151(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean153(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean154(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLong156(state: MutableLongState): Long = state.longValue

private fun showControlsAndFocus(controlsVisible: MutableState<Boolean>, lastInteraction: MutableLongState) {
    writeBoolean139(controlsVisible, true)
    writeLong157(lastInteraction, System.currentTimeMillis())
}

private fun hideControls(controlsVisible: MutableState<Boolean>) {
    writeBoolean139(controlsVisible, false)
}

private fun focusPlayPause(
    scope: CoroutineScope,
    controlsVisible: MutableState<Boolean>,
    lastInteraction: MutableLongState,
    playPauseFocusRequester: FocusRequester,
) {
    writeBoolean139(controlsVisible, true)
    writeLong157(lastInteraction, System.currentTimeMillis())
    // Focus is requested inside a coroutine, not directly, because the controls only become
    // focusable after visibility is set above and a frame is drawn.
    scope.launch {
        // Let the controls compose and lay out before requesting focus.
        yield()
        awaitFrame()
        // requestFocus throws if the requester is not yet attached to a focusable node. The
        // failure is logged and the success log below is skipped.
        try {
            playPauseFocusRequester.requestFocus()
        } catch (e: Exception) {
            Log.w("PlayerScreen", "focusPlayPause: requestFocus failed", e)
            // Crashlytics logging is wrapped so that a failure inside it cannot escape the
            // coroutine.
            runCatching {
                FirebaseCrashlytics.getInstance().log("playerFocus playPause FAILED: " + e.javaClass.simpleName)
            }
            return@launch
        }
        runCatching {
            FirebaseCrashlytics.getInstance().log("playerFocus playPause")
        }
    }
}

private fun readBoolean163(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean164(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSeekDirection166(state: MutableState<SeekDirection>): SeekDirection = state.value

private fun readBoolean169(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean170(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readString172(state: MutableState<String>): String = state.value

private fun readBoolean175(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean176(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun formatDuration(ms: Long): String {
    // Sub-second remainders are truncated. For example, 3,725,400 ms gives 3725 s, formatted as
    // 01:02:05, and 125,000 ms gives 02:05. Hours are not wrapped, so 100 hours prints as
    // 100:00:00.
    val totalSeconds = ms / 1000
    val seconds = totalSeconds % 60
    val minutes = totalSeconds / 60 % 60
    val hours = totalSeconds / 3600
    // The hours field appears only when at least one full hour is present.
    return if (hours > 0L) {
        String.format("%02d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}

private fun formatSeekAmount(ms: Long): String {
    val seconds = TimeUnit.MILLISECONDS.toSeconds(ms)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(ms)
    // Only whole minutes are shown and the leftover seconds are dropped. For example, 90,000 ms
    // gives "1 min", 45,000 ms gives "45 sec", and anything under 1000 ms gives "0 sec".
    return if (minutes > 0L) {
        "$minutes min"
    } else {
        "$seconds sec"
    }
}
