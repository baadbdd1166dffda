/*
 * Plays one stream on a TV screen with ExoPlayer and draws its D-pad controls, track panels, skip
 * button and up-next card in Compose. The stream URL is resolved first. A player is then built
 * with a data source chosen by URL scheme, and once the saved state has loaded, the media item is
 * set at the resume position with sidecar subtitles attached. Most screen state lives in
 * remembered Compose state holders created in PlayerScreen and handed to small top-level helpers
 * that read or write them. Player listeners, window HDR colour mode and the preferred display mode
 * are applied in DisposableEffects keyed on what they depend on, so each is undone when its key
 * changes or the screen leaves.
 */
package com.welsaza.tv.ui.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Display
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welsaza.tv.data.AutoFrameRateMode
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.data.db.entities.VideoHdrType
import com.welsaza.tv.data.model.OsSubtitleItem
import com.welsaza.tv.data.model.SubtitlePosition
import com.welsaza.tv.data.model.SubtitleStyle
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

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

internal fun writeBoolean26(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readBoolean28(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean29(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readSubtitlePanelPage31(state: MutableState<SubtitlePanelPage>): SubtitlePanelPage = state.value

internal fun readBoolean34(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean35(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readString37(state: MutableState<String>): String = state.value

internal fun readUri48(state: MutableState<Uri?>): Uri? = state.value

internal fun writeUri49(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}

internal fun readOsSubtitleItem51(state: MutableState<OsSubtitleItem?>): OsSubtitleItem? = state.value

internal fun writeOsSubtitleItem52(state: MutableState<OsSubtitleItem?>, value: OsSubtitleItem?) {
    state.value = value
}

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

internal fun writePlayerControlFocusTarget79(state: MutableState<PlayerControlFocusTarget>, value: PlayerControlFocusTarget) {
    state.value = value
}

internal fun readBoolean81(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean82(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean84(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean85(state: MutableState<Boolean>, value: Boolean) {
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

private fun writeInt118(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readVideoHdrType115(state: State<VideoHdrType?>): VideoHdrType? = state.value

private fun readAutoFrameRateMode121(state: State<AutoFrameRateMode>): AutoFrameRateMode = state.value

private fun readFloat122(state: State<Float?>): Float? = state.value

private fun writeFloat125(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

// Switches the window to HDR color mode while HDR content plays; the original mode is kept
// in originalColorMode (-1 while nothing has been saved) and restored on dispose.
private fun DisposableEffectScope.hdrColorModeEffect120(
    activity: Activity?,
    isHdrContent: Boolean,
    originalColorMode: MutableIntState,
    videoHdrType: State<VideoHdrType?>,
): DisposableEffectResult {
    // Nothing is switched when there is no activity or the content is not HDR. Even then, the
    // returned dispose block restores any mode saved by an earlier activation.
    if (activity != null && isHdrContent) {
        // Activity.display exists from API 30; older releases read the default display from the
        // window manager.
        val display: Display? = if (Build.VERSION.SDK_INT >= 30) {
            activity.display
        } else {
            activity.window.windowManager.defaultDisplay
        }
        // A display that reports no HDR types leaves the window in its current colour mode.
        val supportedHdrTypes = display?.hdrCapabilities?.supportedHdrTypes ?: IntArray(0)
        if (supportedHdrTypes.isNotEmpty()) {
            // Only the first activation saves the window's mode. The holder is never set back to
            // -1, so a later activation keeps the earliest saved mode instead of saving
            // COLOR_MODE_HDR as the original.
            if (readInt117(originalColorMode) == -1) {
                writeInt118(originalColorMode, activity.window.colorMode)
            }
            activity.window.colorMode = ActivityInfo.COLOR_MODE_HDR
            Log.d("PlayerScreen", "HDR: activated COLOR_MODE_HDR for " + readVideoHdrType115(videoHdrType) + " content")
        } else {
            Log.d("PlayerScreen", "HDR: display does not report HDR capability; leaving SDR mode")
        }
    }
    // Runs when isHdrContent changes or the screen leaves. original stays -1 only if HDR was never
    // switched on, so an SDR-only session never touches the window's colour mode.
    return onDispose {
        val original = readInt117(originalColorMode)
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
    if (player == null) {
        return onDispose { }
    }
    val listener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            writeFloat125(videoAspect, computeVideoAspect(videoSize))
        }
    }
    player.addListener(listener)
    writeFloat125(videoAspect, computeVideoAspect(player.videoSize))
    return onDispose {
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
    // A null frame rate means it is not known yet; no mode is chosen and the current one stays.
    val fps = readFloat122(liveVideoFrameRate)
    if (activity != null && readAutoFrameRateMode121(autoFrameRateMode) == AutoFrameRateMode.AUTO && fps != null) {
        val display: Display? = if (Build.VERSION.SDK_INT >= 30) {
            activity.display
        } else {
            activity.window.windowManager.defaultDisplay
        }
        // Example: 23.976 fps content on a display offering 24, 48 and 60 Hz at the current
        // resolution picks the 24 Hz mode (see chooseBestRefreshRate).
        val mode = findBestDisplayMode(display, fps) ?: return null
        // Returns null when the display already runs the chosen mode without this window having
        // requested it, so callers never request a switch to the same mode.
        if (display?.mode?.modeId == mode.modeId && activity.window.attributes.preferredDisplayModeId != mode.modeId) {
            return null
        }
        // The id is also returned when the display runs the mode because this window asked for it.
        // This keeps the key of the DisposableEffect in PlayerScreen from turning null once the
        // requested switch has taken effect.
        return mode.modeId
    }
    return null
}

internal fun readBoolean138(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean139(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBoolean141(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean142(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLong144(state: MutableLongState): Long = state.longValue

internal fun writeLong145(state: MutableLongState, value: Long) {
    state.longValue = value
}

private fun readLong147(state: MutableLongState): Long = state.longValue

private fun readBoolean150(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean151(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readBoolean153(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean154(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLong156(state: MutableLongState): Long = state.longValue

internal fun writeLong157(state: MutableLongState, value: Long) {
    state.longValue = value
}

/**
 * Shows the controls and stamps the interaction time, which restarts the auto-hide countdown keyed
 * on lastInteraction in PlayerScreen. Focus is not moved here.
 */
private fun showControlsAndFocus(controlsVisible: MutableState<Boolean>, lastInteraction: MutableLongState) {
    writeBoolean139(controlsVisible, true)
    writeLong157(lastInteraction, System.currentTimeMillis())
}

internal fun hideControls(controlsVisible: MutableState<Boolean>) {
    writeBoolean139(controlsVisible, false)
}

/**
 * Runs when the hidden-controls key handler reports play/pause. It makes the controls visible,
 * stamps the interaction time, then moves focus to the play/pause button in a coroutine. A failed
 * request is logged and ends the coroutine, so only a successful one is recorded as "playerFocus
 * playPause".
 */
private fun focusPlayPause(
    scope: CoroutineScope,
    controlsVisible: MutableState<Boolean>,
    lastInteraction: MutableLongState,
    playPauseFocusRequester: FocusRequester,
) {
    writeBoolean139(controlsVisible, true)
    writeLong157(lastInteraction, System.currentTimeMillis())
    scope.launch {
        // Let the controls compose and lay out before requesting focus.
        yield()
        awaitFrame()
        try {
            playPauseFocusRequester.requestFocus()
        } catch (e: Exception) {
            Log.w("PlayerScreen", "focusPlayPause: requestFocus failed", e)
            // runCatching keeps a throw from the crash-log call itself from escaping the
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

internal fun writeBoolean164(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readSeekDirection166(state: MutableState<SeekDirection>): SeekDirection = state.value

internal fun writeSeekDirection167(state: MutableState<SeekDirection>, value: SeekDirection) {
    state.value = value
}

private fun readBoolean169(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean170(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readString172(state: MutableState<String>): String = state.value

internal fun writeString173(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readBoolean175(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBoolean176(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Splits milliseconds into whole hours, minutes and seconds, dropping the millisecond remainder;
 * hours appear only when non-zero. Example: 3_725_000 ms is 3725 s, which gives 1 h, 2 min, 5 s
 * and "01:02:05". 65_000 ms gives "01:05". String.format uses the default locale.
 */
internal fun formatDuration(ms: Long): String {
    val totalSeconds = ms / 1000
    val seconds = totalSeconds % 60
    val minutes = totalSeconds / 60 % 60
    val hours = totalSeconds / 3600
    return if (hours > 0L) {
        String.format("%02d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}

/**
 * Minutes win whenever at least one whole minute is present, and the leftover seconds are dropped.
 * Examples: 90_000 ms gives "1 min", 45_000 ms gives "45 sec", and 999 ms gives "0 sec".
 */
internal fun formatSeekAmount(ms: Long): String {
    val seconds = TimeUnit.MILLISECONDS.toSeconds(ms)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(ms)
    return if (minutes > 0L) {
        "$minutes min"
    } else {
        "$seconds sec"
    }
}

private fun setPlayerView(state: MutableState<PlayerView?>, value: PlayerView?) {
    state.value = value
}

private fun getSelectedAspectRatio(state: MutableState<String>): String = state.value

private fun setLastInteractionTime(state: MutableLongState, value: Long) {
    state.longValue = value
}

private fun setWasPlayingBeforeTrackSelection(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setShowAudioTrackSelection(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setSubtitlePanelPage(state: MutableState<SubtitlePanelPage>, value: SubtitlePanelPage) {
    state.value = value
}

private fun setShowSubtitleTrackSelection(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setShowAspectRatioSelection(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Called from the AndroidView factory. The view is also stored in playerViewState so
 * subtitlePositionEffect can reach its subtitle view. useController is false because the Compose
 * overlay draws all controls, and keepScreenOn holds the screen awake while the view is attached.
 */
private fun createPlayerView(
    player: ExoPlayer,
    playerViewState: MutableState<PlayerView?>,
    ctx: Context
) = PlayerView(ctx).apply {
    this.player = player
    useController = false
    keepScreenOn = true
    // Keep the view and its children out of focus so D-pad keys stay with the
    // Compose controls.
    isFocusable = false
    isFocusableInTouchMode = false
    descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
    setPlayerView(playerViewState, this)
}

// Size, colour and background of the shown subtitles follow the saved style.
private fun applySubtitleStyle(view: PlayerView, style: SubtitleStyle) {
    // useYellowText overrides fontColor. The caption style has a transparent window colour, no
    // text edge and a null typeface, which CaptionStyleCompat treats as the default font. The text
    // size is set in sp from style.fontSize.
    val text = if (style.useYellowText) android.graphics.Color.YELLOW else style.fontColor.toArgb()
    view.subtitleView?.setStyle(
        CaptionStyleCompat(text, style.backgroundColor.toArgb(), android.graphics.Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, android.graphics.Color.BLACK, null)
    )
    view.subtitleView?.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize.value)
}

private fun updateResizeMode(
    player: ExoPlayer,
    aspectRatioState: MutableState<String>,
    view: PlayerView
) {
    // Seul re-binder si la référence a changé
    if (view.player !== player) view.player = player
    // Maps the label chosen in AspectRatioPanel to a resize mode; any other string falls back to
    // FIT. This runs from the AndroidView update block, so a new choice applies on the next
    // recomposition without recreating the view.
    val target = when (getSelectedAspectRatio(aspectRatioState)) {
        "Fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
        "Zoom" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        else   -> AspectRatioFrameLayout.RESIZE_MODE_FIT
    }
    view.resizeMode = target
}

// DisposableEffect that listens to cues while subtitles are shown at the top
private fun DisposableEffectScope.subtitlePositionEffect(
    player: ExoPlayer?,
    view: PlayerView?,
    subtitlePosition: SubtitlePosition
): DisposableEffectResult {
    // Only the TOP position needs a listener. For other positions, or before both the player and
    // the view exist, the effect registers nothing and PlayerView places cues by their own line
    // settings.
    if (player == null || view == null || subtitlePosition != SubtitlePosition.TOP) {
        return onDispose { }
    }
    val subView = view.subtitleView ?: return onDispose { }
    val listener = object : Player.Listener {
        override fun onCues(cueGroup: CueGroup) {
            // Anchor every cue at the top of the subtitle area
            subView.setCues(
                cueGroup.cues.map { cue ->
                    cue.buildUpon()
                        .setLine(0f, Cue.LINE_TYPE_FRACTION)
                        .setLineAnchor(Cue.ANCHOR_TYPE_START)
                        .build()
                }
            )
        }
    }
    player.addListener(listener)
    // Cues already on screen are re-anchored at once, so switching to TOP in the middle of a cue
    // moves the current line without waiting for the next cue change.
    val tracks = player.currentCues
    if (tracks.cues.isNotEmpty()) listener.onCues(tracks)
    // The effect is keyed on the position as well, so moving away from TOP disposes this block and
    // removes the listener.
    return onDispose { player.removeListener(listener) }
}

/**
 * Stamps the interaction time before toggling, so the auto-hide countdown restarts from this
 * press.
 */
private fun togglePlayback(player: ExoPlayer, lastInteractionTimeState: MutableLongState) {
    setLastInteractionTime(lastInteractionTimeState, System.currentTimeMillis())
    if (player.isPlaying) player.pause() else player.play()
}

/**
 * Each panel opener saves whether playback was running, pauses, then raises its panel flag. The
 * saved flag is later handed to the close path in PlayerScreen. Raising the flag last means the
 * panel composes with the player already paused.
 */
private fun openAudioTrackPanel(
    player: ExoPlayer,
    wasPlayingBeforeTrackSelectionState: MutableState<Boolean>,
    showAudioTrackSelectionState: MutableState<Boolean>,
) {
    setWasPlayingBeforeTrackSelection(wasPlayingBeforeTrackSelectionState, player.isPlaying)
    player.pause()
    setShowAudioTrackSelection(showAudioTrackSelectionState, true)
}

private fun openSubtitleTrackPanel(
    player: ExoPlayer,
    wasPlayingBeforeTrackSelectionState: MutableState<Boolean>,
    subtitlePanelPageState: MutableState<SubtitlePanelPage>,
    showSubtitleTrackSelectionState: MutableState<Boolean>,
) {
    setWasPlayingBeforeTrackSelection(wasPlayingBeforeTrackSelectionState, player.isPlaying)
    player.pause()
    // The subtitle panel always reopens on its track list, whatever page was shown last.
    setSubtitlePanelPage(subtitlePanelPageState, SubtitlePanelPage.TRACKS)
    setShowSubtitleTrackSelection(showSubtitleTrackSelectionState, true)
}

private fun openAspectRatioPanel(
    player: ExoPlayer,
    wasPlayingBeforeTrackSelectionState: MutableState<Boolean>,
    showAspectRatioSelectionState: MutableState<Boolean>,
) {
    setWasPlayingBeforeTrackSelection(wasPlayingBeforeTrackSelectionState, player.isPlaying)
    player.pause()
    setShowAspectRatioSelection(showAspectRatioSelectionState, true)
}

/**
 * Stamps the interaction time, then passes the holders for the seek job, key-press start time,
 * direction, speed indicator, seeking flag and position to onSeekKeyDown. seekKeyUpAction is its
 * release counterpart.
 */
private fun seekKeyDownAction(
    player: ExoPlayer,
    lastInteractionTimeState: MutableLongState,
    seekJob: MutableState<Job?>,
    keyPressStartTimeState: MutableLongState,
    scope: CoroutineScope,
    ffRwDirectionState: MutableState<SeekDirection>,
    speedIndicatorForwardState: MutableState<Boolean>,
    speedIndicatorTextState: MutableState<String>,
    isSeekingState: MutableState<Boolean>,
    controlsVisibleState: MutableState<Boolean>,
    currentPositionMsState: MutableLongState,
    showSpeedIndicatorState: MutableState<Boolean>,
    direction: SeekDirection,
) {
    setLastInteractionTime(lastInteractionTimeState, System.currentTimeMillis())
    onSeekKeyDown(
        player, seekJob, keyPressStartTimeState, scope, ffRwDirectionState, speedIndicatorForwardState,
        speedIndicatorTextState, isSeekingState, controlsVisibleState, currentPositionMsState,
        showSpeedIndicatorState, direction
    )
}

/**
 * Release counterpart of seekKeyDownAction. It stamps the interaction time and passes the same
 * seek state, including the key-press start time, to onSeekKeyUp.
 */
private fun seekKeyUpAction(
    player: ExoPlayer,
    lastInteractionTimeState: MutableLongState,
    keyPressStartTimeState: MutableLongState,
    seekJob: MutableState<Job?>,
    isSeekingState: MutableState<Boolean>,
    ffRwDirectionState: MutableState<SeekDirection>,
    currentPositionMsState: MutableLongState,
    speedIndicatorForwardState: MutableState<Boolean>,
    speedIndicatorTextState: MutableState<String>,
    showSpeedIndicatorState: MutableState<Boolean>,
    direction: SeekDirection,
) {
    setLastInteractionTime(lastInteractionTimeState, System.currentTimeMillis())
    onSeekKeyUp(
        player, keyPressStartTimeState, seekJob, isSeekingState, ffRwDirectionState,
        currentPositionMsState, speedIndicatorForwardState, speedIndicatorTextState, showSpeedIndicatorState, direction
    )
}

// Returns all audio tracks with index
private fun getAudioTracks(player: ExoPlayer): List<AudioTrack> {
    // Labels are chosen in order: the track's own label, else its language's display name in the
    // device locale, else a numbered name. The number counts tracks across all audio groups, so an
    // unlabelled track with no language that comes second is "Audio 2" even when it sits in
    // another group.
    val tracks = mutableListOf<AudioTrack>()
    player.currentTracks.groups
        .filter { it.type == C.TRACK_TYPE_AUDIO }
        .forEach { group ->
            for (index in 0 until group.length) {
                val format = group.getTrackFormat(index)
                val displayLabel = format.label
                    ?: format.language?.let { Locale(it).displayLanguage }
                    ?: "Audio ${tracks.size + 1}"
                tracks.add(
                    AudioTrack(
                        groupIndex = player.currentTracks.groups.indexOf(group),
                        trackIndex = index,
                        language = format.language,
                        label = displayLabel,
                        isSelected = group.isTrackSelected(index)
                    )
                )
            }
        }
    return tracks
}

/**
 * Returns the language of the first selected track across the audio groups, in order. A selected
 * track without a language is passed over, and null comes back when none qualifies.
 */
internal fun getSelectedAudioLanguage(player: ExoPlayer): String? =
    player.currentTracks.groups
        .filter { it.type == C.TRACK_TYPE_AUDIO }
        .firstNotNullOfOrNull { group ->
            (0 until group.length).firstNotNullOfOrNull { index ->
                if (group.isTrackSelected(index)) group.getTrackFormat(index).language else null
            }
        }

// Returns the player's text tracks matched against the stored subtitle tracks
internal fun getSubtitleTracks(player: ExoPlayer, dbTracks: List<MediaTrackV2>): List<SubtitleTrack> {
    // Every text track is listed with its index among all track groups, so a matched result can be
    // fed back to selectTrack unchanged.
    val cueTracks = buildList {
        player.currentTracks.groups.forEachIndexed { groupIndex, group ->
            if (group.type == C.TRACK_TYPE_TEXT) {
                (0 until group.length).forEach { index ->
                    val format = group.getTrackFormat(index)
                    add(
                        PlayerTextTrack(
                            // Without the "<source index>:" the player puts before the ids of merged sources (sidecars).
                            id = format.id?.substringAfter(':'),
                            language = format.language,
                            label = format.label,
                            groupIndex = groupIndex,
                            trackIndex = index,
                            isSelected = group.isTrackSelected(index)
                        )
                    )
                }
            }
        }
    }

    // Sidecar filenames come from the stored URL's last path segment, percent-decoded and stripped
    // of its last extension: ".../My%20Show.en.srt" gives "My Show.en". A name that ends up blank
    // gives null, as does a track without a URL.
    return matchSubtitleTracks(cueTracks, dbTracks) { dbTrack ->
        val lastSegment = dbTrack.url?.substringAfterLast('/')
        lastSegment?.let { Uri.decode(it) }
            ?.substringBeforeLast('.')
            ?.takeUnless { name -> name.isBlank() }
    }
}

/** Maps ExoPlayer's runtime text tracks to the SubtitleTrack model the panel renders.
 *
 *  Disk-first priority:
 *    (a) URL match → DB track pins (source, subtitleFormat, isForced,
 *        isSdh, label).
 *    (b) Same-language INTERNAL → likely the same track ExoPlayer
 *        reports, port the metadata.
 *    (c) Any unclaimed INTERNAL → connected-but-untracked subtitle.
 *    (d) Drop tracks the disk doesn't back; phantoms in ExoPlayer's
 *        report don't show up in the panel.
 *
 *  Tracks whose id starts with `os:` are skipped here. */
fun matchSubtitleTracks(
    playerTracks: List<PlayerTextTrack>,
    dbTracks: List<com.welsaza.tv.data.db.entities.MediaTrackV2>,
    sidecarFilenameOf: (com.welsaza.tv.data.db.entities.MediaTrackV2) -> String?,
): List<SubtitleTrack> {
    // claimed holds mediaFileId:groupIndex:trackIndex keys, so each stored track backs at most one
    // player track. Stored tracks that share a key are claimed together.
    val out = arrayListOf<SubtitleTrack>()
    val claimed = HashSet<String>()
    fun keyOf(v: com.welsaza.tv.data.db.entities.MediaTrackV2) =
        "${v.mediaFileId}:${v.groupIndex}:${v.trackIndex}"
    fun unclaimedSubtitle(v: com.welsaza.tv.data.db.entities.MediaTrackV2) =
        v.kind == com.welsaza.tv.data.db.entities.TrackKind.SUBTITLE && keyOf(v) !in claimed

    // Player tracks are walked in order, and earlier ones get first pick. Example: with player
    // tracks en then fr, and stored INTERNAL tracks de then en, the en track takes en by language.
    // The fr track finds no fr and takes de as the first unclaimed INTERNAL track. A third player
    // track without a URL match is then dropped.
    for (t in playerTracks) {
        if (t.id?.startsWith("os:") == true) continue
        // Only the URL step can match a SIDECAR or other non-INTERNAL track. The id compared is
        // the one whose source prefix was removed in getSubtitleTracks.
        val match =
            dbTracks.firstOrNull { unclaimedSubtitle(it) && it.url != null && it.url == t.id }
                ?: dbTracks.firstOrNull {
                    unclaimedSubtitle(it) &&
                        it.source == com.welsaza.tv.data.db.entities.TrackSource.INTERNAL &&
                        !it.language.isNullOrBlank() &&
                        it.language.equals(t.language, ignoreCase = true)
                }
                ?: dbTracks.firstOrNull {
                    unclaimedSubtitle(it) &&
                        it.source == com.welsaza.tv.data.db.entities.TrackSource.INTERNAL
                }
        if (match == null) continue
        claimed.add(keyOf(match))
        // Stored metadata wins over the player's for language and label. The numbered fallback
        // counts the tracks kept so far, so the third kept track becomes "Subtitle 3". The
        // filename is filled only for SIDECAR matches.
        out.add(
            SubtitleTrack(
                groupIndex = t.groupIndex,
                trackIndex = t.trackIndex,
                language = match.language ?: t.language,
                label = match.label ?: t.label ?: "Subtitle ${out.size + 1}",
                isSelected = t.isSelected,
                source = match.source,
                filename =
                    if (match.source == com.welsaza.tv.data.db.entities.TrackSource.SIDECAR) {
                        sidecarFilenameOf(match)
                    } else {
                        null
                    },
                subtitleFormat = match.subtitleFormat,
                isForced = match.subtitleIsForced,
                isSdh = match.subtitleIsSdh,
            ),
        )
    }
    return out
}

/** Overrides the track selection with track [trackIndex] of group [groupIndex]
 *  in the player's current tracks; out-of-range groups are ignored. */
private fun selectTrack(player: ExoPlayer, groupIndex: Int, trackIndex: Int, type: Int) {
    // An override replaces any earlier override for the same track type, so switching audio leaves
    // the text selection alone. A groupIndex at or past the end of the current groups leaves the
    // selection as it was.
    val tracks = player.currentTracks
    if (groupIndex < tracks.groups.size) {
        val group = tracks.groups[groupIndex]
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, trackIndex))
            .build()
    }
}

// Display aspect of the video: raw encoded resolution corrected by
// `pixelWidthHeightRatio` (non-square pixels; treated as 1 when not positive).
// Returns `0f` when width or height isn't positive yet.
internal fun computeVideoAspect(videoSize: VideoSize): Float {
    // Example: 1440×1080 with pixelWidthHeightRatio 1.333 gives 1440 × 1.333 / 1080 ≈ 1.78. The
    // same frame with square pixels gives 1.33.
    if (videoSize.width <= 0 || videoSize.height <= 0) return 0f
    val pixelRatio = if (videoSize.pixelWidthHeightRatio > 0f) videoSize.pixelWidthHeightRatio else 1f
    return videoSize.width * pixelRatio / videoSize.height
}

/** Standard broadcast frame rates — auto-selection snaps to these
 *  when the derived value is within 0.6 fps of a standard. */
private val STANDARD_FPS = floatArrayOf(23.976f, 24f, 25f, 29.97f, 30f, 48f, 50f, 59.94f, 60f)

/** Picks the display mode with the current physical resolution whose refresh
 *  rate is the one [chooseBestRefreshRate] selects for [contentFps], or null. */
private fun findBestDisplayMode(display: android.view.Display?, contentFps: Float): android.view.Display.Mode? {
    if (display == null) return null
    val currentMode = display.mode
    // Only modes at the current physical resolution are candidates, so a rate switch never changes
    // resolution.
    val sameRes = display.supportedModes.filter {
        it.physicalWidth == currentMode.physicalWidth && it.physicalHeight == currentMode.physicalHeight
    }
    if (sameRes.isEmpty()) return null

    val bestRate = chooseBestRefreshRate(sameRes.map { it.refreshRate }, contentFps) ?: return null
    // The rate was taken from these same modes, so the 0.001 Hz tolerance only absorbs float
    // comparison. If several modes share that rate, the first one wins.
    return sameRes.firstOrNull { kotlin.math.abs(it.refreshRate - bestRate) < 0.001f }
}

/** Picks the best display refresh rate for [contentFps], or null if no
 *  compatible rate exists.
 *
 *  Rule: the **lowest multiple of contentFps** that the display supports,
 *  first within 0.02 Hz of the exact rate, then within 0.5 Hz of the
 *  normalised rate (see [normaliseFps]). */
fun chooseBestRefreshRate(availableHz: List<Float>, contentFps: Float): Float? {
    // Example: 23.976 fps on 24, 48 and 60 Hz. With tolerance 0.02, 24 is off by 0.024 and 48 by
    // 0.048, and 60 rounds to 3 × 23.976 = 71.93, so none fits. Normalised to 24 with tolerance
    // 0.5, both 24 and 48 fit, and the lower one, 24, is returned.
    pickLowestMultipleWithin(availableHz, contentFps, 0.02f)?.let { return it }
    val norm = normaliseFps(contentFps)
    // Rates that normaliseFps leaves unchanged get no second pass. For example, 25 fps on a 24/60
    // Hz display yields null: 24 is below the rate, and 60 rounds to 2 × 25 = 50. The current mode
    // then stays.
    if (norm != contentFps) {
        pickLowestMultipleWithin(availableHz, norm, 0.5f)?.let { return it }
    }
    return null
}

/** Lowest refresh rate in [availableHz] that is an integer multiple of [fps]
 *  within [tolerance] Hz. Used as the inner step of [chooseBestRefreshRate]. */
private fun pickLowestMultipleWithin(availableHz: List<Float>, fps: Float, tolerance: Float): Float? =
    availableHz
        .filter { hz ->
            if (hz < fps - tolerance) return@filter false
            // Rates below fps minus the tolerance are dropped first, so no rate under the content
            // rate is picked. n is the nearest whole multiple. Example: 120 Hz for 23.976 fps
            // gives n = 5 and 119.88, which is 0.12 off, so it is rejected at 0.02 and accepted at
            // 0.5.
            val n = Math.round(hz / fps)
            n > 0 && kotlin.math.abs(hz - n * fps) < tolerance
        }
        .minOrNull()

/** Rounds NTSC fractional rates up to their integer rate (23.976→24, 29.97→30,
 *  47.952→48, 59.94→60, 119.88→120); other rates are returned unchanged. */
fun normaliseFps(fps: Float): Float {
    val map = listOf(
        23.976f to 24f,
        29.97f to 30f,
        47.952f to 48f,
        59.94f to 60f,
        119.88f to 120f,
    )
    // A rate within 0.1 of an entry maps to that entry, so 59.9 becomes 60, while 25 and 50 come
    // back as given.
    return map.firstOrNull { kotlin.math.abs(fps - it.first) < 0.1f }?.second ?: fps
}

private fun snapToStandardFps(raw: Float): Float? {
    val closest = STANDARD_FPS.minByOrNull { kotlin.math.abs(it - raw) } ?: return null
    return if (kotlin.math.abs(closest - raw) < 0.6f) closest else null
}

/** Bottom padding as a fraction of the surface height. In fit mode with a video
 *  wider than the surface it is half of one letterbox bar; otherwise 0.08. */
private fun computeBottomPaddingFraction(videoAspect: Float, surfaceAspect: Float, isFitMode: Boolean): Float {
    if (!isFitMode) return 0.08f
    if (videoAspect <= 0f || surfaceAspect <= 0f) return 0.08f
    if (videoAspect <= surfaceAspect) return 0.08f
    return (1f - surfaceAspect / videoAspect) / 2f / 2f
}

/** Seconds before the end of an episode at which the up-next card appears. */
private const val UP_NEXT_WINDOW_MS = 30_000L

/** Controls hide after this long without a key press while playing. */
private const val CONTROLS_HIDE_DELAY_MS = 5_000L

/**
 * Builds the data source for [url] from what the sources give: SMB shares through the SMB data
 * source, HTTP(S) through the streaming client (cached unless the link is short-lived), files and
 * content URIs through the default source.
 */
@androidx.annotation.OptIn(androidx.media3.common.util.UnstableApi::class)
internal fun playerDataSourceFactory(
    context: Context,
    viewModel: PlayerViewModel,
    url: String,
    ephemeral: Boolean,
    throughputTracker: ThroughputTracker,
): DataSource.Factory = when {
    // Schemes are compared case-insensitively, and the resolved URL is the one tested here.
    // ephemeral reaches only the HTTP factory, as bypassCache. Anything that is not smb or http(s)
    // goes to DefaultDataSource.
    url.startsWith("smb://", ignoreCase = true) -> viewModel.smbDataSourceFactory()
    url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true) ->
        viewModel.httpDataSourceFactory(throughputTracker, bypassCache = ephemeral)
    else -> DefaultDataSource.Factory(context)
}

/**
 * The extractor choice is fixed when the player is built. PlayerScreen reads the profile-7 setting
 * only at build time, so a later change applies to the next player built.
 */
@androidx.annotation.OptIn(androidx.media3.common.util.UnstableApi::class)
internal fun buildPlayer(context: Context, dataSourceFactory: DataSource.Factory, dvFilter: Boolean = false): ExoPlayer =
    ExoPlayer.Builder(context)
        .setMediaSourceFactory(
            if (!dvFilter) DefaultMediaSourceFactory(dataSourceFactory)
            // With Dolby Vision profile 7 disabled, every extractor strips the DV enhancement layer.
            else DefaultMediaSourceFactory(dataSourceFactory) {
                androidx.media3.extractor.DefaultExtractorsFactory().createExtractors().map { DvFilteringExtractor(it) }.toTypedArray()
            }
        )
        .build()

/**
 * contentId -1 marks playback with no saved state to wait for. onPlaybackError receives a message
 * when the URL cannot be resolved, and the screen then closes. Every holder below is remembered,
 * so recompositions keep the values while leaving the screen discards them.
 */
@Composable
fun PlayerScreen(
    navController: NavController,
    streamUrl: String,
    contentId: Long,
    onPlaybackError: ((String) -> Unit)? = null,
) {
    val viewModel: PlayerViewModel = hiltViewModel()
    val context = LocalContext.current
    val activity = context as? Activity
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // The same tracker goes to the HTTP data source factory and to rememberPlayerStats.
    val throughputTracker = remember { ThroughputTracker() }
    val resolvedUrl = remember { mutableStateOf<String?>(null) }
    val exoPlayerState = remember { mutableStateOf<ExoPlayer?>(null) }
    val playerView = remember { mutableStateOf<PlayerView?>(null) }

    val isPlaying = remember { mutableStateOf(false) }
    // Starts true so the spinner shows from the first frame, before the player reports any state.
    val isBuffering = remember { mutableStateOf(true) }
    val isExitingPlayer = remember { mutableStateOf(false) }
    val videoDurationMs = remember { mutableLongStateOf(0L) }
    val currentPositionMs = remember { mutableLongStateOf(0L) }
    // Controls start visible; the auto-hide effect below hides them once playback runs and five
    // seconds pass without interaction.
    val controlsVisible = remember { mutableStateOf(true) }
    val lastInteraction = remember { mutableLongStateOf(System.currentTimeMillis()) }

    val showAudioTrackSelection = remember { mutableStateOf(false) }
    val showSubtitleTrackSelection = remember { mutableStateOf(false) }
    val showAspectRatioSelection = remember { mutableStateOf(false) }
    val wasPlayingBeforeTrackSelection = remember { mutableStateOf(false) }
    val subtitlePanelPage = remember { mutableStateOf(SubtitlePanelPage.TRACKS) }
    val subtitlePanelReturnTarget = remember { mutableStateOf(SubtitlePanelReturnTarget.NONE) }
    val subtitleToggleFocusLanded = remember { mutableStateOf(false) }
    val pendingFocusTarget = remember { mutableStateOf(PlayerControlFocusTarget.NONE) }
    val selectedAspectRatio = remember { mutableStateOf("Fit") }
    val videoAspect = remember { mutableFloatStateOf(0f) }
    // -1 means no window colour mode has been saved yet; see hdrColorModeEffect120.
    val originalColorMode = remember { mutableIntStateOf(-1) }
    val activeOsSubtitleFileUri = remember { mutableStateOf<Uri?>(null) }
    val activeOsItem = remember { mutableStateOf<OsSubtitleItem?>(null) }

    val seekJob = remember { mutableStateOf<Job?>(null) }
    val keyPressStartTime = remember { mutableLongStateOf(0L) }
    val seekDirection = remember { mutableStateOf(SeekDirection.NONE) }
    val speedIndicatorForward = remember { mutableStateOf(true) }
    val speedIndicatorText = remember { mutableStateOf("") }
    val isSeeking = remember { mutableStateOf(false) }
    val showSpeedIndicator = remember { mutableStateOf(false) }

    val upNextCardVisible = remember { mutableStateOf(false) }
    // Once the up-next card is dismissed, it stays dismissed for this screen, and the exit effect
    // then pops instead of playing the next episode.
    val upNextCardDismissed = remember { mutableStateOf(false) }

    val playPauseFocusRequester = remember { FocusRequester() }
    val progressBarFocusRequester = remember { FocusRequester() }
    val audioTrackFocusRequester = remember { FocusRequester() }
    val subtitleTrackFocusRequester = remember { FocusRequester() }
    val aspectRatioFocusRequester = remember { FocusRequester() }
    val audioPanelFocusRequester = remember { FocusRequester() }
    val aspectPanelFocusRequester = remember { FocusRequester() }
    val subtitlePanelFocusRequester = remember { FocusRequester() }
    val subtitleSettingsFocusRequester = remember { FocusRequester() }
    val getSubtitlesFocusRequester = remember { FocusRequester() }
    val subtitleResultsPanelFocusRequester = remember { FocusRequester() }
    val subtitleSettingsPanelFocusRequester = remember { FocusRequester() }
    val skipFocusRequester = remember { FocusRequester() }
    val watchNextFocusRequester = remember { FocusRequester() }

    val mediaDetails = viewModel.mediaDetails.collectAsState()
    val showTitle by viewModel.showTitle.collectAsState()
    val logoUrl by viewModel.logoUrl.collectAsState()
    val seasonNumber by viewModel.seasonNumber.collectAsState()
    val episodeNumber by viewModel.episodeNumber.collectAsState()
    val episodeTitle by viewModel.episodeTitle.collectAsState()
    val dbTracks = viewModel.availableTracks.collectAsState(initial = emptyList())
    val subtitlesEnabled = viewModel.subtitlesEnabled.collectAsState()
    val subtitleStyle = viewModel.subtitleStyle.collectAsState()
    val openSubtitlesTracks = viewModel.openSubtitlesTracks.collectAsState()
    val isLoadingSubtitles = viewModel.isLoadingSubtitles.collectAsState()
    val subtitleSearchError = viewModel.subtitleSearchError.collectAsState()
    val preferredSubtitleLanguage = viewModel.preferredSubtitleLanguage.collectAsState()
    val episodeSegments by viewModel.episodeSegments.collectAsState()
    val nextEpisode by viewModel.nextEpisode.collectAsState()
    val autoSkipSegments by viewModel.autoSkipSegments.collectAsState()
    val autoPlayNext by viewModel.autoPlayNext.collectAsState()
    val displayPlayerStats by viewModel.displayPlayerStats.collectAsState()
    val effectiveVideoHdrType = viewModel.effectiveVideoHdrType.collectAsState()
    val videoFrameRate = viewModel.videoFrameRate.collectAsState()
    val autoFrameRateMode = viewModel.autoFrameRateMode.collectAsState()
    val resumePositionMs by viewModel.resumePositionMs.collectAsState()
    val disableDolbyVisionProfile7 by viewModel.disableDolbyVisionProfile7.collectAsState()

    // The URL is resolved once (debrid and Dropbox links are fetched here); then the player is
    // built with the data source its scheme needs.
    LaunchedEffect(streamUrl) {
        // On failure, the error callback runs and isExitingPlayer triggers the exit effect. With
        // no player, its ended check is false, so the screen pops.
        val resolved = viewModel.resolvePlaybackUrl(streamUrl)
        if (resolved == null) {
            onPlaybackError?.invoke("This file could not be opened.")
            isExitingPlayer.value = true
            return@LaunchedEffect
        }
        // Whether the link is short-lived is judged on the original streamUrl, not the resolved
        // one.
        val ephemeral = viewModel.usesEphemeralUrl(streamUrl)
        resolvedUrl.value = resolved
        exoPlayerState.value = buildPlayer(
            context, playerDataSourceFactory(context, viewModel, resolved, ephemeral, throughputTracker),
            disableDolbyVisionProfile7
        )
        // Called after the player exists, with both the original and the resolved URL.
        viewModel.ensureTracksExtracted(streamUrl, resolved)
    }

    // The media item is set once the saved state has loaded, so playback starts at the resume
    // point; sidecar subtitles ride along as subtitle configurations.
    val exoPlayer = exoPlayerState.value
    // Content with id -1 has no saved state, so the media item may be set at once; otherwise it
    // waits until mediaDetails has loaded.
    val resumeLoaded = contentId == -1L || mediaDetails.value != null
    LaunchedEffect(exoPlayer, resumeLoaded) {
        val player = exoPlayer ?: return@LaunchedEffect
        // The effect reruns when a new player arrives or resumeLoaded flips. mediaItemCount > 0
        // means the item is already set, and this guard keeps a running player from being reset to
        // the resume point.
        if (!resumeLoaded || player.mediaItemCount > 0) return@LaunchedEffect
        // Only the SIDECAR tracks stored at this moment are attached; tracks stored later are not
        // added to the item.
        val sidecars = dbTracks.value.filter { it.source == TrackSource.SIDECAR }
        val configs = viewModel.buildSidecarConfigs(sidecars)
        player.setMediaItem(
            MediaItem.Builder().setUri(resolvedUrl.value).setSubtitleConfigurations(configs).build(),
            resumePositionMs ?: 0L
        )
        // Text tracks are disabled before prepare when subtitles are off, so none is selected when
        // playback starts.
        if (!subtitlesEnabled.value) {
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
        }
        player.prepare()
        player.playWhenReady = true
    }

    if (exoPlayer != null) {
        // The player-bound effects are keyed on the player, so each one runs again for a new
        // player and disposes what it set up for the old one.
        DisposableEffect(exoPlayer) {
            playerScreenLambda191(
                exoPlayer, viewModel, scope, isPlaying, context, isBuffering, videoDurationMs,
                isExitingPlayer, this
            )
        }
        DisposableEffect(exoPlayer) {
            val listener = VideoFormatListener(videoAspect, exoPlayer, viewModel, streamUrl)
            exoPlayer.addListener(listener)
            onDispose { exoPlayer.removeListener(listener) }
        }
        DisposableEffect(exoPlayer) { PlayerReleaseDisposable(exoPlayer, viewModel) }
        // This effect is also keyed on the view and the subtitle position. The view is stored only
        // after the AndroidView factory runs, which comes after the player exists.
        DisposableEffect(exoPlayer, playerView.value, subtitleStyle.value.position) {
            subtitlePositionEffect(exoPlayer, playerView.value, subtitleStyle.value.position)
        }
    }

    // Null or SDR counts as not HDR. The effect reruns only when this boolean flips, so a change
    // between two HDR types keeps the current colour mode.
    val isHdrContent = effectiveVideoHdrType.value != null && effectiveVideoHdrType.value != VideoHdrType.SDR
    DisposableEffect(isHdrContent) {
        hdrColorModeEffect120(activity, isHdrContent, originalColorMode, effectiveVideoHdrType)
    }
    // Recomputed on every recomposition; only a change in the returned id restarts the effect
    // below.
    val targetModeId = targetDisplayModeId132(activity, videoFrameRate, autoFrameRateMode)
    DisposableEffect(targetModeId) {
        // The preferred mode id in force before this request is captured first, or -1 when there
        // is no activity.
        val original = activity?.window?.attributes?.preferredDisplayModeId ?: -1
        if (activity != null && targetModeId != null) {
            val lp = activity.window.attributes
            lp.preferredDisplayModeId = targetModeId
            activity.window.attributes = lp
        }
        // The pre-switch id is passed only when a switch was requested; otherwise -1 goes in.
        DisplayModeRestoreEffect(activity, if (targetModeId != null) original else -1)
    }

    // Position ticker for the progress bar, segments and the up-next card.
    LaunchedEffect(exoPlayer) {
        val player = exoPlayer ?: return@LaunchedEffect
        // Polls every 500 ms until the player changes or the screen leaves. The seek handlers
        // receive currentPositionMs, and polling pauses while isSeeking is set so it does not
        // overwrite their value.
        while (true) {
            if (!isSeeking.value) currentPositionMs.longValue = player.currentPosition.coerceAtLeast(0L)
            delay(500)
        }
    }

    // Controls hide after a few seconds without interaction while playing.
    LaunchedEffect(controlsVisible.value, lastInteraction.longValue, isPlaying.value) {
        if (controlsVisible.value && isPlaying.value) {
            delay(CONTROLS_HIDE_DELAY_MS)
            hideControls(controlsVisible)
        }
    }

    // Keyed on Unit, so each flow is collected once for the screen's whole life.
    LaunchedEffect(Unit) {
        viewModel.userMessage.collect(PlayerScreenToastCollector(context))
    }
    LaunchedEffect(Unit) {
        viewModel.playNextEpisodeAction.collect(PlayerScreenNavigator(navController))
    }

    // The file ended or BACK left the player: the next episode plays when auto-play is on,
    // otherwise the screen closes.
    LaunchedEffect(isExitingPlayer.value) {
        if (!isExitingPlayer.value) return@LaunchedEffect
        // Playback counts as ended in state STATE_ENDED, or when idle within 1 s of a known
        // duration. Example: with duration 3_600_000, a last polled position of 3_599_200 is at
        // least 3_599_000 and counts as ended. The 500 ms polling lands inside that second.
        val ended = exoPlayer?.playbackState == Player.STATE_ENDED ||
            (exoPlayer?.playbackState == Player.STATE_IDLE && videoDurationMs.longValue > 0 &&
                currentPositionMs.longValue >= videoDurationMs.longValue - 1_000L)
        // Auto-play needs the setting on, a next episode and a card that was not dismissed; every
        // other exit pops the back stack.
        if (ended && autoPlayNext && nextEpisode != null && !upNextCardDismissed.value) {
            viewModel.onPlayNextEpisode()
        } else {
            navController.popBackStack()
        }
    }

    // Skip button: shown while the position is inside an intro, recap or credits segment.
    val segments = episodeSegments
    val position = currentPositionMs.longValue
    // Segments are checked in the order intro, recap, outro. The first whose half-open range
    // [startMs, endMs) holds the position wins, paired with its skip label.
    val activeSegment = listOfNotNull(
        segments?.intro?.let { "Skip intro" to it },
        segments?.recap?.let { "Skip recap" to it },
        segments?.outro?.let { "Skip credits" to it },
    ).firstOrNull { (_, seg) -> position >= seg.startMs && position < seg.endMs }
    // Keyed on the segment, so auto-skip fires once per segment entered, and again if the setting
    // is switched on inside one.
    LaunchedEffect(activeSegment?.second, autoSkipSegments) {
        val seg = activeSegment?.second ?: return@LaunchedEffect
        if (autoSkipSegments && exoPlayer != null) viewModel.onSkipSegment(exoPlayer, seg.endMs)
    }

    // Up-next card: in the last seconds of an episode (or from the credits) when a next episode
    // exists and the user has not dismissed it.
    val duration = videoDurationMs.longValue
    // Without an outro segment, the window starts 30 s before the end: a duration of 2_700_000
    // gives 2_670_000. duration > 0 keeps the card off until the duration is known, while
    // upNextFrom would still be negative.
    val upNextFrom = segments?.outro?.startMs ?: (duration - UP_NEXT_WINDOW_MS)
    val inUpNextWindow = nextEpisode != null && duration > 0 && position >= upNextFrom
    // Only transitions matter. Entering the window shows the card unless it was dismissed, and
    // leaving it, as after a seek back, hides it. Dismissal is never reset here.
    LaunchedEffect(inUpNextWindow) {
        if (inUpNextWindow && !upNextCardDismissed.value) {
            upNextCardVisible.value = true
        } else if (!inUpNextWindow) {
            upNextCardVisible.value = false
        }
    }

    val playerStats by rememberPlayerStats(displayPlayerStats, exoPlayer, dbTracks.value, throughputTracker)

    // Flags are checked in the order audio, subtitles, aspect ratio; if more than one is set, the
    // first wins.
    val activePanel = when {
        showAudioTrackSelection.value -> Panel.AUDIO
        showSubtitleTrackSelection.value -> Panel.SUBTITLES
        showAspectRatioSelection.value -> Panel.ASPECT_RATIO
        else -> Panel.NONE
    }
    // Captures the activePanel of the composition that built it. checkStuckPanel runs afterwards
    // in a new coroutine, with that value and the source label.
    val closeActivePanel: (String) -> Unit = { source ->
        playerScreenLambda193(
            focusManager, exoPlayer, scope, showAudioTrackSelection, showSubtitleTrackSelection,
            showAspectRatioSelection, wasPlayingBeforeTrackSelection, pendingFocusTarget, source
        )
        scope.launch {
            checkStuckPanel(activePanel, showAudioTrackSelection, showSubtitleTrackSelection, showAspectRatioSelection, source)
        }
    }
    BackHandler {
        // Back goes to playerScreenLambda195 with the panel, the close callback and the up-next
        // state; isExitingPlayer is the flag that ends the screen through the exit effect above.
        playerScreenLambda195(
            activePanel, closeActivePanel, exoPlayer, lastInteraction, isPlaying, controlsVisible,
            upNextCardVisible, upNextCardDismissed, isExitingPlayer
        )
    }

    // Focus goes back to the button whose panel just closed.
    LaunchedEffect(pendingFocusTarget.value, controlsVisible.value) {
        val target = pendingFocusTarget.value
        if (target == PlayerControlFocusTarget.NONE) return@LaunchedEffect
        // Controls are shown first and a frame is awaited, so the target button's requester can be
        // attached before focus is asked for.
        controlsVisible.value = true
        awaitFrame()
        // A row of the closing panel can hold the focus still, and the panel cancels focus leaving it.
        focusManager.clearFocus(force = true)
        // runCatching swallows a request on a requester that is not attached. The target is
        // cleared either way, so this request is not repeated.
        runCatching {
            when (target) {
                PlayerControlFocusTarget.AUDIO -> audioTrackFocusRequester.requestFocus()
                PlayerControlFocusTarget.SUBTITLES -> subtitleTrackFocusRequester.requestFocus()
                PlayerControlFocusTarget.ASPECT_RATIO -> aspectRatioFocusRequester.requestFocus()
                else -> playPauseFocusRequester.requestFocus()
            }
        }
        pendingFocusTarget.value = PlayerControlFocusTarget.NONE
    }
    // The results page is focused again once loading ends: its info line, which held the
    // requester, gives way to the first result.
    LaunchedEffect(activePanel, subtitlePanelPage.value, isLoadingSubtitles.value) {
        awaitFrame()
        // The clicked row of the page going out has taken focus back meanwhile, and its panel
        // cancels focus leaving it.
        if (activePanel != Panel.NONE) focusManager.clearFocus(force = true)
        // Each panel and each subtitle page has its own requester. A failed request is swallowed,
        // and the effect tries again only when the panel, the page or the loading state changes.
        runCatching {
            when (activePanel) {
                Panel.AUDIO -> audioPanelFocusRequester.requestFocus()
                Panel.ASPECT_RATIO -> aspectPanelFocusRequester.requestFocus()
                Panel.SUBTITLES -> when (subtitlePanelPage.value) {
                    SubtitlePanelPage.TRACKS -> subtitlePanelFocusRequester.requestFocus()
                    SubtitlePanelPage.OS_RESULTS -> subtitleResultsPanelFocusRequester.requestFocus()
                    SubtitlePanelPage.SETTINGS -> subtitleSettingsPanelFocusRequester.requestFocus()
                }
                Panel.NONE -> Unit
            }
        }
    }

    // Both seek callbacks do nothing until the player exists.
    val onSeekDown: (SeekDirection) -> Unit = { direction ->
        exoPlayer?.let {
            seekKeyDownAction(
                it, lastInteraction, seekJob, keyPressStartTime, scope, seekDirection, speedIndicatorForward,
                speedIndicatorText, isSeeking, controlsVisible, currentPositionMs, showSpeedIndicator, direction
            )
        }
    }
    val onSeekUp: (SeekDirection) -> Unit = { direction ->
        exoPlayer?.let {
            seekKeyUpAction(
                it, lastInteraction, keyPressStartTime, seekJob, isSeeking, seekDirection, currentPositionMs,
                speedIndicatorForward, speedIndicatorText, showSpeedIndicator, direction
            )
        }
    }
    // Rebuilt only when the player changes. The lambdas it holds read state holders, so they still
    // see current values.
    val hiddenControlsKeys = remember(exoPlayer) {
        VideoPlayerControlsKeyHandler(
            onPlayPauseClicked = { focusPlayPause(scope, controlsVisible, lastInteraction, playPauseFocusRequester) },
            onProgressBarSeekKeyDown = onSeekDown,
            onProgressBarSeekKeyUp = onSeekUp,
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent { event ->
                // Any key counts as interaction; with the controls and panels hidden, centre shows
                // the controls and left/right seek.
                writeLong157(lastInteraction, System.currentTimeMillis())
                // Keys go to the hidden-controls handler only when no panel, control bar, up-next
                // card or skip segment is active; otherwise false passes them on to the focused
                // element.
                if (activePanel == Panel.NONE && !controlsVisible.value && !upNextCardVisible.value &&
                    activeSegment == null
                ) {
                    hiddenControlsKeys(event)
                } else {
                    false
                }
            }
            .focusable()
    ) {
        if (exoPlayer != null) {
            // factory runs once for this AndroidView, while update runs on recompositions, so
            // aspect ratio and subtitle style changes apply to the existing view.
            AndroidView(
                factory = { ctx -> createPlayerView(exoPlayer, playerView, ctx) },
                update = { view ->
                    updateResizeMode(exoPlayer, selectedAspectRatio, view)
                    applySubtitleStyle(view, subtitleStyle.value)
                },
                modifier = Modifier.fillMaxSize(),
            )
            VideoPlayerControls(
                playPauseFocusRequester = playPauseFocusRequester,
                progressBarFocusRequester = progressBarFocusRequester,
                audioTrackFocusRequester = audioTrackFocusRequester,
                subtitleTrackFocusRequester = subtitleTrackFocusRequester,
                aspectRatioFocusRequester = aspectRatioFocusRequester,
                logoUrl = logoUrl,
                showTitle = showTitle,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                episodeTitle = episodeTitle,
                controlsVisible = controlsVisible.value && activePanel == Panel.NONE,
                isPlaying = isPlaying.value,
                isBuffering = isBuffering.value,
                onPlayPauseClicked = { togglePlayback(exoPlayer, lastInteraction) },
                onAudioTrackClicked = {
                    openAudioTrackPanel(exoPlayer, wasPlayingBeforeTrackSelection, showAudioTrackSelection)
                },
                onSubtitleTrackClicked = {
                    openSubtitleTrackPanel(exoPlayer, wasPlayingBeforeTrackSelection, subtitlePanelPage, showSubtitleTrackSelection)
                },
                onAspectRatioClicked = {
                    openAspectRatioPanel(exoPlayer, wasPlayingBeforeTrackSelection, showAspectRatioSelection)
                },
                currentPositionMs = currentPositionMs.longValue,
                durationMs = videoDurationMs.longValue,
                speedIndicatorVisible = isSeeking.value || showSpeedIndicator.value,
                speedIndicatorText = speedIndicatorText.value,
                speedIndicatorForward = speedIndicatorForward.value,
                formatDuration = ::formatDuration,
                onFocusChanged = { writeLong157(lastInteraction, System.currentTimeMillis()) },
                onProgressBarSeekKeyDown = onSeekDown,
                onProgressBarSeekKeyUp = onSeekUp,
                onTapToToggleControls = {
                    if (controlsVisible.value) hideControls(controlsVisible)
                    else showControlsAndFocus(controlsVisible, lastInteraction)
                },
            )
            // The button appears only when auto-skip is off; with it on, the effect above skips
            // without showing anything.
            if (activeSegment != null && activePanel == Panel.NONE && !autoSkipSegments) {
                SkipSegmentButton(
                    label = activeSegment.first,
                    onSkip = { viewModel.onSkipSegment(exoPlayer, activeSegment.second.endMs) },
                    focusRequester = skipFocusRequester,
                    modifier = Modifier.align(Alignment.BottomEnd),
                )
            }
            val next = nextEpisode
            if (upNextCardVisible.value && next != null && activePanel == Panel.NONE) {
                // Example: duration 2_700_000, window start 2_670_000, position 2_685_000. Then
                // 15_000 ms remain, the countdown is 15_000 / 30_000 = 0.5, and countdownSeconds
                // is 15.
                val remainingMs = (duration - position).coerceAtLeast(0L)
                // Runs each time the card enters composition and moves focus to its watch-next
                // button; a failed request is swallowed.
                LaunchedEffect(Unit) { runCatching { watchNextFocusRequester.requestFocus() } }
                UpNextBanner(
                    nextEpisode = next,
                    onPlayNext = { viewModel.onPlayNextEpisode() },
                    onDismiss = {
                        upNextCardVisible.value = false
                        upNextCardDismissed.value = true
                    },
                    watchNextFocusRequester = watchNextFocusRequester,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(32.dp),
                    countdown = if (autoPlayNext && duration > upNextFrom) {
                        remainingMs.toFloat() / (duration - upNextFrom)
                    } else {
                        null
                    },
                    countdownSeconds = (remainingMs / 1000L).toInt(),
                )
            }
            if (displayPlayerStats) {
                PlayerStatsOverlay(playerStats, Modifier.align(Alignment.TopStart))
            }
            when (activePanel) {
                // Audio tracks are re-read from the player on every composition of the panel, so
                // the selection flags follow the current tracks.
                Panel.AUDIO -> AudioSelectionPanel(
                    audioTracks = getAudioTracks(exoPlayer),
                    onTrackSelected = { track ->
                        selectTrack(exoPlayer, track.groupIndex, track.trackIndex, C.TRACK_TYPE_AUDIO)
                        closeActivePanel("audioTrackSelected")
                    },
                    modifier = Modifier.align(Alignment.CenterEnd),
                    initialFocusRequester = audioPanelFocusRequester,
                )
                Panel.ASPECT_RATIO -> AspectRatioPanel(
                    selected = selectedAspectRatio.value,
                    onSelected = { ratio ->
                        selectedAspectRatio.value = ratio
                        closeActivePanel("aspectRatioSelected")
                    },
                    focusRequester = aspectPanelFocusRequester,
                    modifier = Modifier.align(Alignment.CenterEnd),
                )
                Panel.SUBTITLES, Panel.NONE -> Unit
            }
            // Built on every composition, even while the subtitle panel is hidden, as a function
            // that renders one page. Its style carries the user's saved subtitle offset, or 0 when
            // none is stored.
            val subtitlePanel = SubtitlePanelContent(
                exoPlayer, viewModel, subtitlePanelFocusRequester, subtitleSettingsFocusRequester,
                getSubtitlesFocusRequester, subtitleResultsPanelFocusRequester,
                subtitleStyle.value.copy(offsetMs = mediaDetails.value?.userState?.subtitleOffsetMs ?: 0L),
                subtitleSettingsPanelFocusRequester, dbTracks, activeOsSubtitleFileUri, activeOsItem,
                subtitlesEnabled, mediaDetails, openSubtitlesTracks, streamUrl, resolvedUrl,
                pendingFocusTarget, showSubtitleTrackSelection, wasPlayingBeforeTrackSelection,
                focusManager, subtitlePanelPage, subtitleToggleFocusLanded, isLoadingSubtitles,
                subtitleSearchError, preferredSubtitleLanguage, subtitlePanelReturnTarget, subtitleStyle,
            )
            AnimatedVisibility(
                visible = activePanel == Panel.SUBTITLES,
                modifier = Modifier.align(Alignment.CenterEnd),
            ) {
                // Key events inside the subtitle panel reach BackKeyHandler first, built with the
                // current panel and page.
                Box(
                    modifier = Modifier.onPreviewKeyEvent(
                        BackKeyHandler(activePanel, this@AnimatedVisibility, closeActivePanel, subtitlePanelPage)
                    )
                ) {
                    AnimatedContent(targetState = subtitlePanelPage.value, label = "subtitlePanelPage") { page ->
                        subtitlePanel(this, page)
                    }
                }
            }
        }
        // The spinner covers both the wait for URL resolution and any buffering afterwards.
        if (exoPlayer == null || isBuffering.value) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color.White)
        }
    }
}

/** Fit, Fill or Zoom, as updateResizeMode reads them. */
@Composable
private fun AspectRatioPanel(
    selected: String,
    onSelected: (String) -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // The first row, Fit, carries the requester that PlayerScreen focuses when the panel opens.
    // Each row tracks its own focus to invert its colours, and the current choice is marked with a
    // check.
    Column(
        modifier = modifier
            .padding(16.dp)
            .background(Color(0xE6101010), RoundedCornerShape(16.dp))
            .padding(16.dp)
            .width(240.dp)
    ) {
        Text("Aspect ratio", color = Color.White, fontSize = 18.sp)
        listOf("Fit", "Fill", "Zoom").forEachIndexed { index, ratio ->
            var focused by remember { mutableStateOf(false) }
            Text(
                text = if (ratio == selected) "✓ $ratio" else ratio,
                color = if (focused) Color.Black else Color.White,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .background(if (focused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
                    .then(if (index == 0) Modifier.focusRequester(focusRequester) else Modifier)
                    .onFocusChanged { focused = it.isFocused }
                    .clickable { onSelected(ratio) }
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            )
        }
    }
}
