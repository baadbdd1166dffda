/*
 * Samples an ExoPlayer once a second inside a composable effect and renders the resulting
 * PlayerStats snapshot as a small monospace diagnostics panel. rememberPlayerStats prefers the
 * live video and audio Format the player exposes. It falls back to the first video and first audio
 * rows of the database track list, and it reads network throughput from a ThroughputTracker whose
 * counter is reset on every read. PlayerStatsOverlay only formats and colours the snapshot. The
 * private helpers turn MIME strings, codec enums and channel counts into short labels.
 */
package com.welsaza.tv.ui.player

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.ExoPlayer
import com.welsaza.tv.data.db.entities.AudioCodec
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.data.db.entities.VideoCodec
import com.welsaza.tv.data.db.entities.VideoHdrType
import com.welsaza.tv.data.repository.classifyIsAtmos
import com.welsaza.tv.data.repository.classifyIsDtsX
import kotlinx.coroutines.delay

/**
 * Returns one State object that survives recomposition. The polling loop restarts whenever
 * enabled, player, dbTracks or activity changes, and it stops when the composable leaves
 * composition. While the overlay is disabled or there is no player, the state keeps its last
 * value, which starts as all null or false.
 */
@Composable
fun rememberPlayerStats(
    enabled: Boolean,
    player: ExoPlayer?,
    dbTracks: List<MediaTrackV2>,
    throughputTracker: ThroughputTracker,
): State<PlayerStats> {
    val state = remember {
        mutableStateOf(
            PlayerStats(
                fps = null, displayRefreshHz = null, bitrateKbps = null, networkKbps = null,
                videoCodec = null, resolution = null, hdrType = null,
                audioCodec = null, audioLayout = null,
                audioIsAtmos = false, audioIsDtsX = false,
            )
        )
    }
    val context = LocalContext.current
    // The cast yields null when the composition context is not an Activity, and displayRefreshHz
    // then stays null on every tick.
    val activity = context as? Activity

    LaunchedEffect(enabled, player, dbTracks, activity) {
        // Returning here leaves the previous snapshot in state rather than clearing it.
        if (!enabled || player == null) return@LaunchedEffect

        // DB fallbacks — used if ExoPlayer does not yet expose the format
        val dbVideo = dbTracks.firstOrNull { it.kind == TrackKind.VIDEO }
        val dbAudio = dbTracks.firstOrNull { it.kind == TrackKind.AUDIO }

        // Integer division truncates, so 8_500_499 becomes 8500.
        val dbVideoBitrateKbps = dbVideo?.videoBitrate?.let { it / 1000 }
        val dbFps = dbVideo?.videoFrameRate
        val dbVideoCodec = dbVideo?.videoCodec?.toDisplayString()
        // Yields a string only when both dimensions are stored. After the first elvis returns,
        // dbVideo is smart-cast to non-null for the height read.
        val dbResolution = run {
            val w = dbVideo?.videoWidth ?: return@run null
            val h = dbVideo.videoHeight ?: return@run null
            "${w}×${h}"
        }
        val dbHdrType = dbVideo?.videoHdrType
        val dbAudioCodec = dbAudio?.audioCodec?.toDisplayString()
        // A stored layout string wins. Otherwise the layout is derived from the channel count, so
        // 6 channels gives "5.1".
        val dbAudioLayout = dbAudio?.audioChannelsLayout
            ?: dbAudio?.audioChannels?.let { channelsToLayout(it) }
        val dbIsAtmos = dbAudio?.audioIsAtmos == true
        val dbIsDtsX = dbAudio?.audioIsDtsX == true

        // Runs until the effect's coroutine is cancelled. The delay at the bottom is the
        // suspension point where cancellation takes effect.
        while (true) {
            val videoFormat = player.videoFormat
            val audioFormat = player.audioFormat

            // FPS: from ExoPlayer Format, then current video track Format, then DB
            val fps = videoFormat?.frameRate?.takeIf { it > 0f }
                ?: player.currentTracks.groups
                    .filter { it.type == C.TRACK_TYPE_VIDEO }
                    .flatMap { group ->
                        (0 until group.length).map { i -> group.getTrackFormat(i) }
                    }
                    .firstOrNull()
                    ?.frameRate
                    ?.takeIf { it > 0f }
                ?: dbFps

            // Video bitrate: ExoPlayer → DB
            val bitrateKbps = videoFormat?.bitrate?.takeIf { it > 0 }?.let { it / 1000L }
                ?: dbVideoBitrateKbps

            // Network throughput from ThroughputTracker
            val throughputKbps = throughputTracker.getAndResetBytesPerSecond()

            // Video codec
            val videoCodec = videoFormat?.sampleMimeType?.mimeToVideoCodecString()
                ?: dbVideoCodec

            // Resolution
            val resolution = run {
                // Non-null after the first elvis. If either dimension is Format.NO_VALUE, the
                // whole database string is used, never a mix of live and stored values.
                val w = videoFormat?.width?.takeIf { it != Format.NO_VALUE } ?: return@run dbResolution
                val h = videoFormat.height.takeIf { it != Format.NO_VALUE } ?: return@run dbResolution
                "${w}×${h}"
            }

            // HDR type from DB
            val hdrType = dbHdrType

            // Audio codec
            val audioCodec = audioFormat?.sampleMimeType?.mimeToAudioCodecString()
                ?: dbAudioCodec

            // Audio layout
            val audioLayout = audioFormat?.channelCount?.takeIf { it != Format.NO_VALUE }
                ?.let { channelsToLayout(it) }
                ?: dbAudioLayout

            // Atmos / DTS:X — use current format if available, else DB flags
            val isAtmos = classifyIsAtmos(audioFormat?.sampleMimeType, audioFormat?.codecs)
                .takeIf { it } ?: dbIsAtmos
            // takeIf { it } turns a false classification into null, so a live true always wins. A
            // live false falls back to the database flag, so the current format can add Atmos or
            // DTS:X but never clear a stored flag. The same applies to isAtmos above.
            val isDtsX = classifyIsDtsX(audioFormat?.sampleMimeType, audioFormat?.codecs)
                .takeIf { it } ?: dbIsDtsX

            // Display refresh rate
            val displayRefreshHz: Float? = activity?.let { act ->
                val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Activity.display exists only from API 30. Older releases use the deprecated
                    // WindowManager default display.
                    act.display
                } else {
                    @Suppress("DEPRECATION")
                    act.window.windowManager.defaultDisplay
                }
                // Refresh rate of the display's current mode. A non-positive value is treated as
                // unknown.
                display?.mode?.refreshRate?.takeIf { it > 0f }
            }

            // The whole snapshot is replaced each tick, which recomposes its readers. Throughput
            // is converted from bytes per second to kilobits, so 1_250_000 becomes 10_000. A zero
            // reading reuses the previous networkKbps, so a quiet second does not blank the value.
            state.value = PlayerStats(
                fps = fps,
                displayRefreshHz = displayRefreshHz,
                bitrateKbps = bitrateKbps,
                networkKbps = if (throughputKbps > 0) throughputKbps * 8 / 1000 else state.value.networkKbps,
                videoCodec = videoCodec,
                resolution = resolution,
                hdrType = hdrType,
                audioCodec = audioCodec,
                audioLayout = audioLayout,
                audioIsAtmos = isAtmos,
                audioIsDtsX = isDtsX,
            )

            delay(1000)
        }
    }

    return state
}

/**
 * The FPS, video bitrate and network lines are always drawn. The video and audio description lines
 * appear only when at least one of their parts is non-null.
 */
@Composable
fun PlayerStatsOverlay(stats: PlayerStats, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val textStyle = MaterialTheme.typography.labelSmall.copy(
            color = Color.White.copy(alpha = 0.9f),
            fontFamily = FontFamily.Monospace,
        )
        val green = Color(0xFF81C784)
        val yellow = Color(0xFFFFB300)
        val cyan = Color(0xFF40C4FF)

        // FPS + Display Hz
        val videoFpsStr = stats.fps?.let { "%.3f".format(it) } ?: "—"
        val displayHzStr = stats.displayRefreshHz?.let { "%.3f".format(it) } ?: "—"
        // The line turns green only when the display refresh rate is within 0.02 Hz of the content
        // frame rate. For example, 23.976 content on a 23.976 Hz mode matches, while 24.000 Hz
        // differs by 0.024 and does not.
        val smoothFps = stats.fps != null && stats.displayRefreshHz != null &&
            kotlin.math.abs(stats.displayRefreshHz - stats.fps) < 0.02f
        Text(
            text = "FPS: $videoFpsStr · Display: ${displayHzStr}Hz",
            style = textStyle.copy(color = if (smoothFps) green else textStyle.color)
        )

        // Video line
        val videoParts = listOfNotNull(
            stats.videoCodec,
            stats.resolution,
            stats.hdrType?.toDisplayString(),
        )
        if (videoParts.isNotEmpty()) {
            // Yellow marks any known HDR type other than SDR. A null type keeps the default
            // colour.
            val isHdr = stats.hdrType != null && stats.hdrType != VideoHdrType.SDR
            Text(
                text = "Video: ${videoParts.joinToString(" · ")}",
                style = textStyle.copy(color = if (isHdr) yellow else textStyle.color)
            )
        }

        // Audio line
        val audioParts = listOfNotNull(
            stats.audioCodec,
            stats.audioLayout,
            "Atmos".takeIf { stats.audioIsAtmos },
            "DTS:X".takeIf { stats.audioIsDtsX },
        )
        if (audioParts.isNotEmpty()) {
            // Cyan marks either the Atmos or the DTS:X flag.
            val isPremium = stats.audioIsAtmos || stats.audioIsDtsX
            Text(
                text = "Audio: ${audioParts.joinToString(" · ")}",
                style = textStyle.copy(color = if (isPremium) cyan else textStyle.color)
            )
        }

        // Bitrate / Network
        val bitrateStr = formatKbps(stats.bitrateKbps)
        val networkStr = formatKbps(stats.networkKbps)
        Text(text = "Video:   $bitrateStr", style = textStyle)
        Text(text = "Network: $networkStr", style = textStyle)
    }
}

/**
 * Values from 1000 upward are shown in Mbps with one decimal, so 8500 becomes "8.5 Mbps", while
 * 999 stays "999 Kbps". Null becomes a dash.
 */
private fun formatKbps(kbps: Long?): String =
    if (kbps == null) "—"
    else if (kbps >= 1000) "%.1f Mbps".format(kbps / 1000f) else "$kbps Kbps"

// ── Format helpers ────────────────────────────────────────────────────────────

private fun String.mimeToVideoCodecString(): String? = when {
    // Case-insensitive substring checks where the first match wins, so "video/hevc" gives "H.265".
    // An unrecognised MIME returns null, and the caller then uses the database codec.
    contains("avc", ignoreCase = true) -> "H.264"
    contains("hevc", ignoreCase = true) -> "H.265"
    contains("av01", ignoreCase = true) -> "AV1"
    contains("vp9", ignoreCase = true) -> "VP9"
    contains("vp8", ignoreCase = true) -> "VP8"
    contains("mp4v", ignoreCase = true) || contains("mpeg4", ignoreCase = true) -> "MPEG-4"
    else -> null
}

/**
 * Order matters. "eac3" is tested before "ac-3", "dts.uhd" and "dts.hd" before plain "dts", and
 * "mp4a" before the broad "mpeg" test. That is how "audio/mp4a-latm" maps to AAC while
 * "audio/mpeg" maps to MP3.
 */
private fun String.mimeToAudioCodecString(): String? = when {
    equals("audio/eac3-joc", ignoreCase = true) -> "EAC3"  // Atmos container — display as EAC3
    contains("eac3", ignoreCase = true) -> "EAC3"
    contains("ac-3", ignoreCase = true) || equals("audio/ac3", ignoreCase = true) -> "AC3"
    contains("true-hd", ignoreCase = true) || contains("truehd", ignoreCase = true) -> "TrueHD"
    // The UHD variant is labelled DTS:X here, independently of the separate isDtsX flag.
    contains("dts.uhd", ignoreCase = true) || contains("dts-uhd", ignoreCase = true) -> "DTS:X"
    contains("dts.hd", ignoreCase = true) || contains("dtshd", ignoreCase = true) -> "DTS-HD"
    contains("dts", ignoreCase = true) -> "DTS"
    contains("mp4a", ignoreCase = true) -> "AAC"
    contains("opus", ignoreCase = true) -> "Opus"
    contains("mpeg", ignoreCase = true) || contains("mp3", ignoreCase = true) -> "MP3"
    else -> null
}

/**
 * Exhaustive over the enum. OTHER shows the generic word "Video" rather than nothing, so the video
 * line still appears.
 */
private fun VideoCodec.toDisplayString(): String = when (this) {
    VideoCodec.H264 -> "H.264"
    VideoCodec.H265 -> "H.265"
    VideoCodec.AV1 -> "AV1"
    VideoCodec.VP9 -> "VP9"
    VideoCodec.MPEG4 -> "MPEG-4"
    VideoCodec.XVID -> "Xvid"
    VideoCodec.DIVX -> "DivX"
    VideoCodec.OTHER -> "Video"
}

/**
 * OTHER shows "Audio", mirroring the video mapping above.
 */
private fun AudioCodec.toDisplayString(): String = when (this) {
    AudioCodec.AAC -> "AAC"
    AudioCodec.AC3 -> "AC3"
    AudioCodec.EAC3 -> "EAC3"
    AudioCodec.DTS -> "DTS"
    AudioCodec.DTSHD -> "DTS-HD"
    AudioCodec.TRUEHD -> "TrueHD"
    AudioCodec.OPUS -> "Opus"
    AudioCodec.MP3 -> "MP3"
    AudioCodec.OTHER -> "Audio"
}

private fun VideoHdrType.toDisplayString(): String = when (this) {
    VideoHdrType.SDR -> "SDR"
    VideoHdrType.HDR10 -> "HDR10"
    VideoHdrType.HDR10_PLUS -> "HDR10+"
    // Shortened to keep the panel line compact.
    VideoHdrType.DOLBY_VISION -> "DV"
}

/**
 * Counts 1 to 8 get named layouts. Any other count, including 0 or 10, falls through to "0ch" or
 * "10ch".
 */
private fun channelsToLayout(ch: Int): String = when (ch) {
    1 -> "Mono"
    2 -> "Stereo"
    3 -> "2.1"
    4 -> "4.0"
    5 -> "5.0"
    6 -> "5.1"
    7 -> "6.1"
    8 -> "7.1"
    else -> "${ch}ch"
}
