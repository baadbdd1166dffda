package com.welsaza.tv.data.repository

import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput

import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackKind

import kotlin.jvm.internal.Ref

/**
 * Collects extracted tracks from the Media3 Extractor pipeline.
 *
 * A lightweight ExtractorOutput that maps each discovered track to a
 * MediaTrackV2 entity. Sample data is only read through, apart from scanning
 * video samples for HDR10+ metadata.
 */
@UnstableApi
internal class ExtractorOutputCollector(
    private val extractedTracks: MutableList<MediaTrackV2>,
    private val repository: MediaTrackRepository,
    private val fileId: Long,
    private val hasVideo: Ref.BooleanRef,
    private val hasAudio: Ref.BooleanRef
) : ExtractorOutput {
    /**
     * Each call gets fresh index and scan state, so HDR10+ detection and format merging stay per
     * track.
     */
    override fun track(id: Int, type: Int): TrackOutput {
        // Index of this track in extractedTracks, -1 until its first format() call
        val thisTrackIdx = Ref.IntRef().apply { element = -1 }
        // Type codes follow Media3's C.TRACK_TYPE_AUDIO, VIDEO and TEXT values.
        val trackKind = when (type) {
            1 -> TrackKind.AUDIO
            2 -> TrackKind.VIDEO
            3 -> TrackKind.SUBTITLE
            else -> null
        }

        // return a per-track TrackOutput wrapper that will get format/codec
        // info when available (including discovered HDR/codec details).
        return ExtractedTrackOutput(
            kind = trackKind,
            thisTrackIdx = thisTrackIdx,
            extractedTracks = extractedTracks,
            repository = repository,
            fileId = fileId,
            hasVideo = hasVideo,
            hasAudio = hasAudio,
            hdr10PlusFound = Ref.BooleanRef(),
            hdr10PlusScannedBytes = Ref.LongRef(),
            maxHdr10PlusScanBytes = 1L shl 20,
            hdr10PlusTail = ByteArray(9),
            hdr10PlusTailLen = Ref.IntRef()
        )
    }

    override fun endTracks() {}
    override fun seekMap(seekMap: SeekMap) {}
}
