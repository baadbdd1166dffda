/*
 * Loads a media item that carries an OpenSubtitles subtitle and arranges for that subtitle to be
 * chosen. Text overrides are cleared and text tracks re-enabled first, then a self-removing
 * listener is registered before the item is set at the given position.
 */
package com.welsaza.tv.ui.player

import android.net.Uri
import android.util.Log

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

import com.welsaza.tv.data.model.OsSubtitleItem

fun PlayerViewModel.selectOpenSubtitleByFileId(
    exoPlayer: ExoPlayer,
    fileId: Int,
    osUri: Uri,
    onSubtitleReady: (Uri, OsSubtitleItem) -> Unit,
    originalUri: Uri,
    sub: OsSubtitleItem,
    position: Long,
    osItem: MediaItem,
) {
    val param = exoPlayer.trackSelectionParameters.buildUpon()
        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
    exoPlayer.trackSelectionParameters = param.build()

    // Select the OpenSubtitles track once ExoPlayer lists it
    val osTrackId = "os:$fileId"
    exoPlayer.addListener(SubtitleTrackListener(osTrackId, exoPlayer))

    Log.d("PlayerViewModel", "selectOpenSubtitleByFileId: setMediaItem with OS uri=$osUri at position=$position")
    exoPlayer.setMediaItem(osItem, position)
    exoPlayer.prepare()
    exoPlayer.play()
    // The callback runs straight after play() is requested, so the listener may not have selected
    // the track yet.
    onSubtitleReady(originalUri, sub)
}
