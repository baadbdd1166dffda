package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.util.VideoCodecSupport

internal fun buildMediaFileInfo(
    file: MediaFile,
    instance: SourceInstance?,
    tracks: List<MediaTrackV2>,
    extracting: Set<Long>,
    disableDv7: Boolean,
): MediaFileInfo {
    // Null or blank languages are dropped, and case is folded before dedup, so "en" and "EN" give
    // one "EN".
    val audioLangs = tracks
        .filter { it.kind == TrackKind.AUDIO && !it.language.isNullOrBlank() }
        .map { it.language!!.uppercase() }
        .distinct()
    val subLangs = tracks
        .filter { it.kind == TrackKind.SUBTITLE && !it.language.isNullOrBlank() }
        .map { it.language!!.uppercase() }
        .distinct()
    // Embedded tracks come first, then sidecars, then downloaded ones, each in the file's order.
    val subtitleTracks = tracks
        .filter { it.kind == TrackKind.SUBTITLE }
        .sortedWith(
            compareBy<MediaTrackV2>(
                { it.source },
                { it.groupIndex },
                { it.trackIndex },
            ),
        )
    val isExtracting = extracting.contains(file.id)
    // Extraction in progress wins over an empty track list; once tracks exist the status is empty.
    val tracksStatus = when {
        isExtracting -> "Reading tracks…"
        tracks.isEmpty() -> "Couldn't detect audio language or subtitles"
        else -> ""
    }
    // The audio track that would play by default, if any.
    val defaultAudio = tracks.firstOrNull {
        it.kind == TrackKind.AUDIO && it.isDefault
    }
    // Name the video codec when this device has no decoder for the first
    // video track; skipped while the tracks are still being read.
    val defaultVideo = tracks.firstOrNull { it.kind == TrackKind.VIDEO }
    val unsupportedVideoCodec = if (defaultVideo != null && !isExtracting) {
        val supported = VideoCodecSupport.isDecoderAvailable(
            defaultVideo.format,
            defaultVideo.videoWidth,
            defaultVideo.videoHeight,
            disableDv7,
        )
        if (supported) null else VideoCodecSupport.displayCodecName(defaultVideo.format)
    } else null
    return MediaFileInfo(
        file = file,
        source = instance,
        trackSummary = tracksStatus,
        audioLangs = audioLangs,
        subtitleLangs = subLangs,
        subtitleTracks = subtitleTracks,
        isExtracting = isExtracting,
        defaultAudioTrack = defaultAudio,
        unsupportedVideoCodec = unsupportedVideoCodec,
    )
}
