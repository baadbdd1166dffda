package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.SourceInstance

/**
 * UI model for a media file, its source and its track details.
 */
data class MediaFileInfo(
    val file: MediaFile,
    val source: SourceInstance?,
    val trackSummary: String,
    val audioLangs: List<String> = emptyList(),
    val subtitleLangs: List<String> = emptyList(),
    val subtitleTracks: List<MediaTrackV2> = emptyList(),
    val isExtracting: Boolean = false,
    val defaultAudioTrack: MediaTrackV2? = null,
    /** Non-null when the video codec is unsupported. */
    val unsupportedVideoCodec: String? = null
)
