/*
 * Turns stored subtitle tracks into player subtitle configurations. It skips tracks that are not
 * sidecar, tracks that lack a url, and tracks whose fetch uri the model cannot resolve.
 */
package com.welsaza.tv.ui.player

import android.net.Uri
import androidx.media3.common.MediaItem
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackSource

internal suspend fun buildSidecarConfigs(
    dbSidecarTracks: List<MediaTrackV2>,
    model: PlayerViewModel
): List<MediaItem.SubtitleConfiguration> {
    val configs = mutableListOf<MediaItem.SubtitleConfiguration>()
    for (track in dbSidecarTracks) {
        if (track.source != TrackSource.SIDECAR || track.url == null) continue
        val fetchUri = model.resolveSidecarFetchUri(track) ?: continue

        // The format is matched case-insensitively, so "SRT" maps to application/x-subrip. A null
        // or unlisted format becomes text/x-unknown.
        val mime = when (track.format?.lowercase()) {
            "srt", "subrip" -> "application/x-subrip"
            "ass", "ssa" -> "text/x-ssa"
            "vtt" -> "text/vtt"
            else -> "text/x-unknown"
        }

        // The id is set to the track url, which the check at the loop head guarantees is non-null.
        configs.add(
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(fetchUri))
                .setMimeType(mime)
                .setLanguage(track.language)
                .setLabel(track.label)
                .setId(track.url)
                .build()
        )
    }
    return configs
}
