/*
 * Reloads the current media with a time-shifted copy of the active subtitle file added to the
 * sidecar subtitle configurations, keeping the playback position and play state. Text overrides
 * are cleared before the swap. When the active track has an id, a listener reselects it once the
 * new tracks report it. Only the file rewrite runs on the IO dispatcher.
 */
package com.welsaza.tv.ui.player

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.model.SubtitleStyle
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applySubtitleOffset(
    activeOsSubtitleFile: Uri?,
    activeOsMimeType: String?,
    activeOsLanguage: String?,
    activeOsLabel: String?,
    activeOsId: String?,
    model: PlayerViewModel,
    dbSidecarTracks: List<MediaTrackV2>,
    exoPlayer: ExoPlayer,
    currentMediaUri: String,
    wasPlaying: Boolean,
    style: SubtitleStyle
) {
    val activeOsConfig = if (activeOsSubtitleFile != null) {
        // The shifted file is written off the main thread. A Uri with no path throws at the !!
        // before any player state changes.
        val offsetUri = withContext(Dispatchers.IO) {
            val offsetFile = model.createOffsetSubtitleFile(activeOsSubtitleFile.path!!.let { File(it) }, style.offsetMs)
            Uri.fromFile(offsetFile)
        }
        listOf(
            MediaItem.SubtitleConfiguration.Builder(offsetUri)
                .setMimeType(activeOsMimeType)
                .setLanguage(activeOsLanguage)
                .setLabel(activeOsLabel)
                .setId(activeOsId)
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build()
        )
    } else emptyList()

    val sidecarConfigs = model.buildSidecarConfigs(dbSidecarTracks)
    // This is captured before the item is replaced, so the new item starts where the old one was.
    val currentPos = exoPlayer.currentPosition

    // The active config comes after the sidecar ones and carries the default selection flag.
    val mediaItem = MediaItem.Builder()
        .setUri(currentMediaUri)
        .setSubtitleConfigurations(sidecarConfigs + activeOsConfig)
        .build()

    // Clear all text track overrides and re-enable text tracks before swapping items
    exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
        .build()

    // Re-apply the OS subtitle track override once the new item has loaded
    if (activeOsId != null) {
        // The listener is added before setMediaItem so it sees the new item's track reports. It
        // removes itself only after a text group containing a format whose id equals activeOsId
        // appears.
        exoPlayer.addListener(object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                val trackGroup = tracks.groups.firstOrNull { group ->
                    group.type == C.TRACK_TYPE_TEXT &&
                        (0 until group.length).any { group.getTrackFormat(it).id == activeOsId }
                }
                if (trackGroup != null) {
                    exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                        .setOverrideForType(TrackSelectionOverride(trackGroup.mediaTrackGroup, 0))
                        .build()
                    exoPlayer.removeListener(this)
                }
            }
        })
    }

    exoPlayer.setMediaItem(mediaItem, currentPos)
    exoPlayer.prepare()
    // This restores whether playback was running, so a paused player stays paused after the
    // reload.
    exoPlayer.playWhenReady = wasPlaying
}
