package com.welsaza.tv.ui.player

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.model.SubtitlePosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.Locale

private fun createPlayerView(
    player: ExoPlayer,
    playerViewState: MutableState<PlayerView?>,
    ctx: Context
) = PlayerView(ctx).apply {
    this.player = player
    // Playback controls are drawn by Compose, so the built-in controller is turned off.
    useController = false
    keepScreenOn = true
    // Keep the view and its children out of focus so D-pad keys stay with the
    // Compose controls.
    isFocusable = false
    isFocusableInTouchMode = false
    descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
    setPlayerView(playerViewState, this)
}

private fun updateResizeMode(
    player: ExoPlayer,
    aspectRatioState: MutableState<String>,
    view: PlayerView
) {
    // Seul re-binder si la référence a changé
    if (view.player !== player) view.player = player
    // Any value other than "Fill" or "Zoom" falls back to fit.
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
    // Any other position, or a missing player or view, leaves cues untouched and gives a no-op
    // dispose.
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
    // Apply the rewrite to cues already on screen, so a subtitle shown when the effect starts
    // moves at once instead of waiting for the next cue change.
    val tracks = player.currentCues
    if (tracks.cues.isNotEmpty()) listener.onCues(tracks)
    // Removing the listener on dispose keeps re-runs of the effect from stacking listeners on the
    // same player.
    return onDispose { player.removeListener(listener) }
}

private fun togglePlayback(player: ExoPlayer, lastInteractionTimeState: MutableLongState) {
    // Each toggle counts as user activity and resets the interaction timer.
    setLastInteractionTime(lastInteractionTimeState, System.currentTimeMillis())
    if (player.isPlaying) player.pause() else player.play()
}

private fun openAudioTrackPanel(
    player: ExoPlayer,
    wasPlayingBeforeTrackSelectionState: MutableState<Boolean>,
    showAudioTrackSelectionState: MutableState<Boolean>,
) {
    // Capture isPlaying before pause(), since pausing makes it false and playback could not be
    // restored when the panel closes.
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
    // Same order as the audio panel: record the playing state first, then pause. The panel always
    // opens on the track list page.
    setWasPlayingBeforeTrackSelection(wasPlayingBeforeTrackSelectionState, player.isPlaying)
    player.pause()
    setSubtitlePanelPage(subtitlePanelPageState, SubtitlePanelPage.TRACKS)
    setShowSubtitleTrackSelection(showSubtitleTrackSelectionState, true)
}

private fun openAspectRatioPanel(
    player: ExoPlayer,
    wasPlayingBeforeTrackSelectionState: MutableState<Boolean>,
    showAspectRatioSelectionState: MutableState<Boolean>,
) {
    // Record the playing state before pause() so the previous state is what gets saved.
    setWasPlayingBeforeTrackSelection(wasPlayingBeforeTrackSelectionState, player.isPlaying)
    player.pause()
    setShowAspectRatioSelection(showAspectRatioSelectionState, true)
}

private fun seekKeyDownAction(
    player: ExoPlayer,
    lastInteractionTimeState: MutableLongState,
    seekJob: MutableState<Job?>,
    keyPressStartTimeState: MutableLongState,
    scope: CoroutineScope,
    ffRwDirectionState: MutableState<SeekDirection?>,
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
        showSpeedIndicatorState, direction, isRepeat = false
    )
}

private fun seekKeyUpAction(
    player: ExoPlayer,
    lastInteractionTimeState: MutableLongState,
    keyPressStartTimeState: MutableLongState,
    seekJob: MutableState<Job?>,
    isSeekingState: MutableState<Boolean>,
    ffRwDirectionState: MutableState<SeekDirection?>,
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
 * Returns the first non-null language among selected audio tracks. A selected track without a
 * language is skipped. The result is null when nothing selected has one.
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
    val cueTracks = buildList {
        // Indexing the unfiltered groups keeps groupIndex valid for currentTracks.groups.
        player.currentTracks.groups.forEachIndexed { groupIndex, group ->
            if (group.type == C.TRACK_TYPE_TEXT) {
                (0 until group.length).forEach { index ->
                    val format = group.getTrackFormat(index)
                    add(
                        PlayerTextTrack(
                            id = format.id,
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

    // The key is the decoded file name without its last extension. For example,
    // ".../subs/English%20SDH.vtt" gives "English SDH". A name with no dot is kept whole. A null
    // url, or a name like ".srt" that leaves only blanks, gives null.
    return matchSubtitleTracks(cueTracks, dbTracks) { dbTrack ->
        val lastSegment = dbTrack.url?.substringAfterLast('/')
        lastSegment?.let { Uri.decode(it) }
            ?.substringBeforeLast('.')
            ?.takeUnless { name -> name.isBlank() }
    }
}
