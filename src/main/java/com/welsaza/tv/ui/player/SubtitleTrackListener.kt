/*
 * Finishes subtitle selection after a media item swap by pinning text selection to the group whose
 * track format id contains the given id. It removes itself only on a match, so until then it stays
 * registered and logs on every track change.
 */
package com.welsaza.tv.ui.player

import android.util.Log

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer

// Waits until ExoPlayer reports a text group with a track whose id contains osTrackId, then
// overrides selection to that group's first track and removes itself.
class SubtitleTrackListener(
    private val osTrackId: String,
    private val exoPlayer: ExoPlayer,
) : Player.Listener {

    override fun onTracksChanged(tracks: Tracks) {
        val textGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
        Log.d(
            "PlayerViewModel",
            "selectOpenSubtitleByFileId.onTracksChanged: ${textGroups.size} text group(s) looking for id containing '${osTrackId}'",
        )
        // Matching is by substring, so the id os:12 also matches a track id containing os:123.
        val group = textGroups.firstOrNull { g ->
            (0 until g.length).any { i -> g.getTrackFormat(i).id?.contains(osTrackId) == true }
        } ?: return
        Log.d(
            "PlayerViewModel",
            "selectOpenSubtitleByFileId.onTracksChanged: found matching text group, applying override",
        )
        // Index 0 picks the group's first track, even when the matching id belonged to a later
        // track in that group.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, 0))
            .build()
        exoPlayer.removeListener(this)
    }
}
