package com.welsaza.tv.ui.player

import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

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
    sidecarFilenameOf: (com.welsaza.tv.data.db.entities.MediaTrackV2) -> String,
): List<SubtitleTrack> {
    val out = arrayListOf<SubtitleTrack>()
    val claimed = HashSet<String>()
    fun keyOf(v: com.welsaza.tv.data.db.entities.MediaTrackV2) =
        "${v.mediaFileId}:${v.groupIndex}:${v.trackIndex}"
    fun unclaimedSubtitle(v: com.welsaza.tv.data.db.entities.MediaTrackV2) =
        v.kind == com.welsaza.tv.data.db.entities.TrackKind.SUBTITLE && keyOf(v) !in claimed

    for (t in playerTracks) {
        // Tracks with an `os:` id never enter the panel list from here.
        if (t.id?.startsWith("os:") == true) continue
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
        // Each DB track backs at most one player track, keyed by file, group and track index.
        claimed.add(keyOf(match))
        out.add(
            SubtitleTrack(
                groupIndex = t.groupIndex,
                trackIndex = t.trackIndex,
                language = match.language ?: t.language,
                label = match.label ?: t.label ?: "Subtitle ${out.size + 1}",
                isSelected = t.isSelected,
                source = match.source,
                sidecarFilename =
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
    val sameRes = display.supportedModes.filter {
        it.physicalWidth == currentMode.physicalWidth && it.physicalHeight == currentMode.physicalHeight
    }
    // Only modes at the current resolution are considered, so a refresh change never switches
    // resolution.
    if (sameRes.isEmpty()) return null

    val bestRate = chooseBestRefreshRate(sameRes.map { it.refreshRate }, contentFps) ?: return null
    // Tolerance instead of equality, because bestRate came out of this same list but is compared
    // as a float.
    return sameRes.firstOrNull { kotlin.math.abs(it.refreshRate - bestRate) < 0.001f }
}

/** Picks the best display refresh rate for [contentFps], or null if no
 *  compatible rate exists.
 *
 *  Rule: the **lowest multiple of contentFps** that the display supports,
 *  first within 0.02 Hz of the exact rate, then within 0.5 Hz of the
 *  normalised rate (see [normaliseFps]). */
fun chooseBestRefreshRate(availableHz: List<Float>, contentFps: Float): Float? {
    // The exact pass runs first, so 23.976 content picks a 23.976 Hz mode over 24 Hz when both
    // exist. The looser normalised pass then lets a 24 Hz-only display take it.
    pickLowestMultipleWithin(availableHz, contentFps, 0.02f)?.let { return it }
    val norm = normaliseFps(contentFps)
    // The second pass runs only for NTSC-fractional content; other rates get no looser retry.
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
            // n is the nearest whole multiple. For 23.976 fps, 60 Hz gives n = 3 and 71.93 Hz,
            // which is far off and rejected; 47.952 Hz gives n = 2 exactly.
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
    // The 0.1 window lets reported rates such as 23.98 map to 24.
    return map.firstOrNull { kotlin.math.abs(fps - it.first) < 0.1f }?.second ?: fps
}

private fun snapToStandardFps(raw: Float): Float? {
    val closest = STANDARD_FPS.minByOrNull { kotlin.math.abs(it - raw) } ?: return null
    // Raw values more than 0.6 fps from every standard give null. For 24.5, 24 and 25 tie, and the
    // earlier entry, 24, wins.
    return if (kotlin.math.abs(closest - raw) < 0.6f) closest else null
}

/** Bottom padding as a fraction of the surface height. In fit mode with a video
 *  wider than the surface it is half of one letterbox bar; otherwise 0.08. */
private fun computeBottomPaddingFraction(videoAspect: Float, surfaceAspect: Float, isFitMode: Boolean): Float {
    if (!isFitMode) return 0.08f
    if (videoAspect <= 0f || surfaceAspect <= 0f) return 0.08f
    if (videoAspect <= surfaceAspect) return 0.08f
    // Half of one letterbox bar: a 2.39 video on a 1.778 surface leaves 1 - 1.778/2.39 ≈ 0.256 of
    // the height as bars, which is 0.128 per bar, so the result is 0.064.
    return (1f - surfaceAspect / videoAspect) / 2f / 2f
}
