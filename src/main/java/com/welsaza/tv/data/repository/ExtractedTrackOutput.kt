/*
 * Acts as a Media3 TrackOutput for one extracted track, turning each Format it is given into a
 * MediaTrackV2 record in a list shared with the file's other tracks. Per-track state lives in Ref
 * holders: thisTrackIdx starts negative and, after the first format call, points at the record's
 * slot, which later format calls merge into and the HDR10+ scan may upgrade. Sample bytes are read
 * through and discarded; for a video track that already has a record, each chunk is passed with a
 * carried tail buffer to scanHdr10PlusInChunk until a match or the scan byte budget is reached.
 * Sample metadata is ignored.
 */
package com.welsaza.tv.data.repository

import android.util.Log

import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.TrackOutput

import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.data.db.entities.VideoHdrType

import java.io.EOFException

import kotlin.jvm.internal.Ref

/**
 * [format] may be called several times for the same track. The first call
 * creates the track record, subsequent calls enrich the same record in place
 * instead of adding a duplicate.
 */
@UnstableApi
internal class ExtractedTrackOutput(
    private val kind: TrackKind?,
    private val thisTrackIdx: Ref.IntRef,
    private val extractedTracks: MutableList<MediaTrackV2>,
    private val repository: MediaTrackRepository,
    private val fileId: Long,
    private val hasVideo: Ref.BooleanRef,
    private val hasAudio: Ref.BooleanRef,
    // HDR10+ ST.2094-40 dynamic metadata detector state. Raw bytes pushed
    // through [sampleData] are scanned for the SEI message within the first
    // [maxHdr10PlusScanBytes] of the stream. Only plain HDR10 tracks are
    // upgraded.
    private val hdr10PlusFound: Ref.BooleanRef,
    private val hdr10PlusScannedBytes: Ref.LongRef,
    private val maxHdr10PlusScanBytes: Long,
    private val hdr10PlusTail: ByteArray,
    private val hdr10PlusTailLen: Ref.IntRef
) : TrackOutput {

    override fun format(format: Format) {
        // Track types the collector could not map arrive with a null kind and never get a record,
        // though their sample data is still read through.
        kind ?: return

        var idx = thisTrackIdx.element
        if (idx < 0) {
            // First time we see this track, find next index for its kind
            var typeTrackIdx = 0
            // Counts records already of this kind so the new one gets the next per-kind index;
            // with two AUDIO records present, a third audio track gets typeTrackIdx 2.
            for (track in extractedTracks) {
                if (track.kind == kind) typeTrackIdx++
            }
            // The group index is the kind's enum ordinal, so every track of one kind shares the
            // same group index.
            val groupIdx = kind.ordinal
            val track = repository.mapFormatToTrack(format, kind, fileId, typeTrackIdx, groupIdx)
            // The slot is taken before add, so idx is exactly where the record lands; storing it
            // makes every later call on this output take the merge branch.
            idx = extractedTracks.size
            thisTrackIdx.element = idx
            extractedTracks.add(track)

            if (kind == TrackKind.VIDEO) {
                // Shared flag for the whole file, set once any video track gets a record and never
                // cleared here.
                hasVideo.element = true
                val initBlobs = format.initializationData.joinToString(",") { it.size.toString() }
                val cc = format.colorInfo
                Log.i(
                    "MediaTrackRepositoryV2",
                    "Discovered VIDEO track: codec=${track.videoCodec} mime=${format.sampleMimeType} " +
                        "codecs=${format.codecs} ${track.videoWidth}x${track.videoHeight} " +
                        "HDR=${track.videoHdrType} FPS=${track.videoFrameRate} " +
                        "transfer=${cc?.colorTransfer} space=${cc?.colorSpace} " +
                        "initBlobs=[$initBlobs]"
                )
            }
            if (kind == TrackKind.AUDIO) {
                hasAudio.element = true
                Log.d(
                    "MediaTrackRepositoryV2",
                    "Discovered AUDIO track: codec=${track.audioCodec} mime=${format.sampleMimeType} " +
                        "codecs=${format.codecs} channels=${track.audioChannels} " +
                        "atmos=${track.audioIsAtmos} dtsx=${track.audioIsDtsX} " +
                        "language=${track.language} label='${track.label}'"
                )
            }
            if (kind == TrackKind.SUBTITLE) {
                Log.d(
                    "MediaTrackRepositoryV2",
                    "Discovered SUBTITLE track: format=${track.subtitleFormat} mime=${format.sampleMimeType} " +
                        "language=${track.language} label='${track.label}' " +
                        "forced=${track.subtitleIsForced} default=${track.subtitleIsDefault}"
                )
            }
        } else {
            // Update existing track with any better found info (from a later format() call)
            val existing = extractedTracks[idx]
            // Re-maps with the stored trackIndex and groupIndex so the record keeps its identity
            // instead of being renumbered.
            val updated = repository.mapFormatToTrack(format, kind, fileId, existing.trackIndex, existing.groupIndex)

            // Merge data. Never let a later, less-informative format() call demote HDR.
            val mergedHdrType = when {
                // An HDR10+ track later reported as plain HDR10 stays HDR10+.
                existing.videoHdrType == VideoHdrType.HDR10_PLUS &&
                    updated.videoHdrType == VideoHdrType.HDR10 -> existing.videoHdrType
                // Any known non-SDR type is not reset by a later SDR report; existing HDR10 with
                // an updated SDR stays HDR10.
                existing.videoHdrType != null &&
                    existing.videoHdrType != VideoHdrType.SDR &&
                    updated.videoHdrType == VideoHdrType.SDR -> existing.videoHdrType
                else -> updated.videoHdrType ?: existing.videoHdrType
            }
            // Each nullable field takes the newer value when present and otherwise keeps the old
            // one; Boolean flags are OR-ed, so once true they stay true. Fields not listed, such
            // as language, label and the subtitle fields, keep the first call's values.
            extractedTracks[idx] = existing.copy(
                videoFrameRate = updated.videoFrameRate ?: existing.videoFrameRate,
                videoCodec = updated.videoCodec ?: existing.videoCodec,
                videoWidth = updated.videoWidth ?: existing.videoWidth,
                videoHeight = updated.videoHeight ?: existing.videoHeight,
                videoBitrate = updated.videoBitrate ?: existing.videoBitrate,
                audioCodec = updated.audioCodec ?: existing.audioCodec,
                audioChannels = updated.audioChannels ?: existing.audioChannels,
                audioProfile = updated.audioProfile ?: existing.audioProfile,
                audioBitrate = updated.audioBitrate ?: existing.audioBitrate,
                audioIsAtmos = updated.audioIsAtmos || existing.audioIsAtmos,
                audioIsDtsX = updated.audioIsDtsX || existing.audioIsDtsX,
                videoHdrType = mergedHdrType,
                isDefault = updated.isDefault || existing.isDefault
            )

            if (kind == TrackKind.VIDEO) {
                // Reads back the merged record, not the raw update, so the log shows what is
                // actually stored.
                val mergedHdr = extractedTracks[idx].videoHdrType
                val mergedFps = extractedTracks[idx].videoFrameRate
                val ccUpdate = format.colorInfo
                val initBlobs = format.initializationData.size
                Log.d(
                    "MediaTrackRepositoryV2",
                    "Updated VIDEO track: FPS=$mergedFps HDR=$mergedHdr " +
                        "(this format() call: HDR=${updated.videoHdrType}, " +
                        "transfer=${ccUpdate?.colorTransfer}, space=${ccUpdate?.colorSpace}, initBlobs=$initBlobs)"
                )
            }
        }
    }

    /**
     * Returns the bytes consumed, or -1 only when input ends before any byte is read and end of
     * input is allowed.
     */
    override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, type: Int): Int {
        // Skip/read actual data quickly
        val bufSize = kotlin.math.min(length, 32768)
        // The buffer is sized once and reused for every chunk; length 100000 is read as three
        // chunks of 32768 and one of 1696, and length 0 skips the loop and returns 0.
        val buffer = ByteArray(bufSize)
        var totalRead = 0
        var remaining = length
        while (remaining > 0) {
            val toRead = kotlin.math.min(remaining, bufSize)
            // A read may return fewer bytes than asked for; the loop keeps going until the full
            // length is consumed.
            val read = input.read(buffer, 0, toRead)
            if (read == -1) {
                // With end of input allowed, a partial read returns the count so far; without it,
                // a premature end throws EOFException.
                if (allowEndOfInput) return if (totalRead == 0) -1 else totalRead
                throw EOFException()
            }
            // Scan this chunk for an HDR10+ ST.2094-40 SEI as long as it has
            // not been found yet and the scan budget is not exhausted.
            if (kind == TrackKind.VIDEO && thisTrackIdx.element >= 0) {
                // The budget is checked before each chunk, so the final scanned chunk can push the
                // count past the limit by up to one chunk. Samples arriving before the first
                // format call are not scanned.
                if (!hdr10PlusFound.element && hdr10PlusScannedBytes.element < maxHdr10PlusScanBytes) {
                    // The helper gets the current tail bytes and length and returns whether it
                    // matched plus the new tail length, which is stored for the next chunk.
                    val (found, newTailLen) = scanHdr10PlusInChunk(buffer, read, hdr10PlusTail, hdr10PlusTailLen.element)
                    hdr10PlusTailLen.element = newTailLen
                    hdr10PlusFound.element = found
                    hdr10PlusScannedBytes.element += read.toLong()
                    if (hdr10PlusFound.element) {
                        val existing = extractedTracks[thisTrackIdx.element]
                        // Only a record still typed HDR10 is upgraded; a match on any other type
                        // just sets the flag, which also ends further scanning.
                        if (existing.videoHdrType == VideoHdrType.HDR10) {
                            extractedTracks[thisTrackIdx.element] = existing.copy(
                                videoHdrType = VideoHdrType.HDR10_PLUS
                            )
                            Log.i(
                                "MediaTrackRepositoryV2",
                                "HDR10+ ST.2094-40 SEI detected in elementary stream " +
                                    "(after ${hdr10PlusScannedBytes.element}B); upgraded HDR10 -> " +
                                    "HDR10_PLUS for fileId=$fileId"
                            )
                        }
                    }
                }
            }
            totalRead += read
            remaining -= read
        }
        return totalRead
    }

    /**
     * Samples handed over as a ParsableByteArray are skipped without scanning, so HDR10+ detection
     * only sees bytes pulled through the DataReader overload.
     */
    override fun sampleData(data: ParsableByteArray, length: Int, type: Int) {
        data.skipBytes(length)
    }

    /**
     * Timing, flags, offsets and crypto data are dropped; no per-sample state is kept.
     */
    override fun sampleMetadata(
        timeUs: Long,
        flags: Int,
        size: Int,
        offset: Int,
        cryptoData: TrackOutput.CryptoData?
    ) {}
}
