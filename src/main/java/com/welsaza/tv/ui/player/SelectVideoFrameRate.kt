/*
 * Chooses a video frame rate: the player-reported rate wins, otherwise the stored rate of the
 * first video track is used.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackKind

internal fun selectVideoFrameRate(
    reportedFrameRate: Float?,
    trackCandidates: List<MediaTrackV2>,
): Float? {
    if (reportedFrameRate != null) return reportedFrameRate
    val videoTrack = trackCandidates.firstOrNull { it.kind == TrackKind.VIDEO }
    // Null when there is no video track or it has no stored rate.
    return videoTrack?.videoFrameRate
}
