/*
 * Removes Dolby Vision enhancement NAL units from one HEVC video track on its way to the delegate
 * TrackOutput. format() chooses between filtering at once, peeking at the first samples for type
 * 62 units, or plain pass-through, which forwards every call untouched. In the other two modes
 * sampleMetadata() locates the sample from its size and offset against the buffered MAIN bytes
 * plus the count of forwarded non-MAIN bytes, then filters or forwards it and keeps bytes that
 * belong to later samples. resetForSeek() is reached from DvFilteringExtractor's seek so stale
 * buffered bytes are not joined to new samples.
 */
package com.welsaza.tv.ui.player

import android.util.Log
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.TrackOutput
import java.io.EOFException

/**
 * TrackOutput decorator that strips Dolby Vision enhancement NAL units
 * (types 62 and 63) from HEVC samples.
 *
 * Sample path: while filtering or peeking for DV markers, MAIN sample data is
 * buffered until its metadata arrives, then filtered and re-emitted; non-MAIN
 * sample data passes straight through.
 */
@androidx.media3.common.util.UnstableApi
class DvFilteringTrackOutput(
    private val delegate: TrackOutput
) : TrackOutput {

    companion object {
        private const val TAG = "DvNalFilter"
        /**
         * Number of sample commits checked for type 62 units in peek mode before peeking stops.
         */
        private const val MAX_DETECTION_SAMPLES = 30
    }

    private var loggedCrossBoundary = false

    /**
     * Holds MAIN bytes not yet forwarded; only the first sampleBufferSize bytes are valid.
     */
    private var sampleBuffer = ByteArray(0)
    private var sampleBufferSize = 0
    /**
     * Counts non-MAIN bytes already passed through since the last commit, because the size and
     * offset given to sampleMetadata include them.
     */
    private var nonMainBytesSinceMetadata = 0

    private var shouldFilter = false
    /**
     * True while HEVC samples are checked for type 62 units; cleared on a hit or after
     * MAX_DETECTION_SAMPLES misses.
     */
    private var detectionPending = false
    private var detectionAttempts = 0

    override fun format(format: Format) {
        // Each call re-evaluates, so a later format() for a track that peek mode turned on can
        // switch filtering off and restart the peek count.
        shouldFilter = shouldStripDvEnhancement(format)

        if (shouldFilter) {
            Log.d(TAG, "Enabling DV NAL filter for track (mime=${format.sampleMimeType} codecs=${format.codecs})")
        } else {
            val mime = format.sampleMimeType
            if (mime != null && (mime.equals("video/hevc", ignoreCase = true) || mime.contains("hevc", ignoreCase = true))) {
                detectionPending = true
                detectionAttempts = 0
                Log.d(TAG, "DV NAL filter: bitstream peek mode armed (mime=$mime codecs=${format.codecs})")
            }
        }

        // A filtered track is declared as plain H.265 with no codecs string, matching the data
        // once enhancement units are gone.
        val outputFormat = if (shouldFilter) {
            format.buildUpon()
                .setSampleMimeType(MimeTypes.VIDEO_H265)
                .setCodecs(null)
                .build()
        } else {
            format
        }
        delegate.format(outputFormat)
    }

    override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
        if (!shouldFilter && !detectionPending) {
            delegate.sampleData(data, length, sampleDataPart)
            return
        }

        // Non-MAIN parts are forwarded at once and only counted; MAIN bytes are held until
        // sampleMetadata places them.
        if (sampleDataPart != TrackOutput.SAMPLE_DATA_PART_MAIN) {
            delegate.sampleData(data, length, sampleDataPart)
            nonMainBytesSinceMetadata += length
            return
        }

        ensureCapacity(sampleBufferSize + length)
        data.readBytes(sampleBuffer, sampleBufferSize, length)
        sampleBufferSize += length
    }

    override fun sampleData(
        input: DataReader,
        length: Int,
        allowEndOfInput: Boolean,
        sampleDataPart: Int
    ): Int {
        if (!shouldFilter && !detectionPending) {
            return delegate.sampleData(input, length, allowEndOfInput, sampleDataPart)
        }

        if (sampleDataPart != TrackOutput.SAMPLE_DATA_PART_MAIN) {
            val read = delegate.sampleData(input, length, allowEndOfInput, sampleDataPart)
            if (read != -1) nonMainBytesSinceMetadata += read
            return read
        }

        // The loop fills the requested length unless input ends; a partial fill returns its count,
        // and an immediate end returns -1 or throws depending on allowEndOfInput.
        ensureCapacity(sampleBufferSize + length)

        var read = 0
        while (read < length) {
            val r = input.read(sampleBuffer, sampleBufferSize + read, length - read)
            if (r == -1) {
                if (read == 0) {
                    if (allowEndOfInput) return -1
                    throw EOFException()
                }
                break
            }
            read += r
        }
        sampleBufferSize += read
        return read
    }

    override fun sampleMetadata(
        timeUs: Long,
        flags: Int,
        size: Int,
        offset: Int,
        cryptoData: TrackOutput.CryptoData?
    ) {
        if (!shouldFilter && !detectionPending) {
            delegate.sampleMetadata(timeUs, flags, size, offset, cryptoData)
            return
        }

        // Offset counts bytes after the sample's end: with 1500 bytes buffered, none non-MAIN,
        // size 1200 and offset 300, the sample spans 0 to 1200.
        val totalBytes = sampleBufferSize + nonMainBytesSinceMetadata
        val sampleDataEnd = totalBytes - offset
        val sampleDataStart = sampleDataEnd - size

        // The reported size and offset don't fit the bytes seen so far:
        // flush what is buffered and stop filtering this track.
        if (sampleDataStart < 0 || sampleDataEnd > totalBytes) {
            flushAndDisable(timeUs, flags, cryptoData)
            return
        }

        if (sampleDataEnd > sampleBufferSize) {
            // The sample's data reaches past the buffered MAIN bytes into
            // non-MAIN data that was already passed through.
            val mainBytes = minOf(sampleBufferSize, sampleDataEnd)
            val bufferedAfterMain = sampleBufferSize - mainBytes
            // With 1000 MAIN and 200 non-MAIN bytes, size 1200 and offset 0, this is 200;
            // filtering the MAIN part down to 900 commits a size of 1100.
            val nonMainLength = size - mainBytes
            if (shouldFilter) {
                if (!loggedCrossBoundary) {
                    Log.i(
                        TAG,
                        "Sample spans non-MAIN boundary (offset=$offset size=$size mainBuffered=$sampleBufferSize nonMain=$nonMainBytesSinceMetadata); filtering MAIN portion in place — filter remains enabled for subsequent samples"
                    )
                    loggedCrossBoundary = true
                }
                val filteredMain = if (mainBytes > 0) {
                    filterHevcNalUnitsInPlace(sampleBuffer, 0, mainBytes)
                } else {
                    0
                }
                if (bufferedAfterMain > 0 && filteredMain != mainBytes) {
                    System.arraycopy(sampleBuffer, mainBytes, sampleBuffer, filteredMain, bufferedAfterMain)
                }
                if (filteredMain > 0) {
                    delegate.sampleData(ParsableByteArray(sampleBuffer, filteredMain), filteredMain, TrackOutput.SAMPLE_DATA_PART_MAIN)
                }
                if (bufferedAfterMain > 0) {
                    System.arraycopy(sampleBuffer, filteredMain, sampleBuffer, 0, bufferedAfterMain)
                }
                sampleBufferSize = bufferedAfterMain
                nonMainBytesSinceMetadata = 0
                // Offset 0 because no byte after this sample is held back; the size adds the
                // filtered MAIN bytes to the non-MAIN ones.
                delegate.sampleMetadata(timeUs, flags, filteredMain + nonMainLength, 0, cryptoData)
            } else {
                // While only peeking, MAIN bytes go out unfiltered with the extractor's own size
                // and offset.
                if (mainBytes > 0) {
                    delegate.sampleData(ParsableByteArray(sampleBuffer, mainBytes), mainBytes, TrackOutput.SAMPLE_DATA_PART_MAIN)
                }
                if (bufferedAfterMain > 0 && mainBytes > 0) {
                    System.arraycopy(sampleBuffer, mainBytes, sampleBuffer, 0, bufferedAfterMain)
                }
                sampleBufferSize = bufferedAfterMain
                nonMainBytesSinceMetadata = 0
                delegate.sampleMetadata(timeUs, flags, size, offset, cryptoData)
            }
            return
        }

        if (detectionPending && !shouldFilter) {
            // Scans only this sample's bytes; a hit switches to filtering and falls through so
            // this same sample is filtered.
            val sampleFullyBuffered = containsDvProfile7NalUnit(sampleBuffer, sampleDataStart, size)
            if (sampleFullyBuffered) {
                shouldFilter = true
                detectionPending = false
                Log.i(TAG, "Enabling DV NAL filter from bitstream peek (sample ${detectionAttempts + 1}); container metadata did not surface DV signaling — likely MKV-muxed Profile 7")
            } else {
                detectionAttempts++
                if (detectionAttempts >= MAX_DETECTION_SAMPLES) {
                    detectionPending = false
                    Log.d(TAG, "DV NAL filter peek: no Profile-7 markers in first $MAX_DETECTION_SAMPLES samples — treating track as plain HEVC, disabling peek")
                }
                forwardBufferedSampleAsIs(timeUs, flags, size, offset, sampleDataStart, sampleDataEnd, cryptoData)
                // When peeking ends, bytes held for later samples go out now, because later
                // sampleData calls pass straight through and must follow them.
                if (!detectionPending && sampleBufferSize > 0) {
                    delegate.sampleData(ParsableByteArray(sampleBuffer, sampleBufferSize), sampleBufferSize, TrackOutput.SAMPLE_DATA_PART_MAIN)
                    sampleBufferSize = 0
                }
                return
            }
        }

        // The trailing offset bytes belong to later samples: they are shifted to close the gap
        // left by dropped units, then moved to the buffer start, and the commit uses offset 0
        // since they are not yet forwarded. In the 1200/300 example, dropping 100 bytes emits 1100
        // and keeps 300 buffered.
        val filteredLength = filterHevcNalUnitsInPlace(sampleBuffer, sampleDataStart, size)
        if (offset > 0 && filteredLength != size) {
            System.arraycopy(sampleBuffer, sampleDataEnd, sampleBuffer, sampleDataStart + filteredLength, offset)
        }
        val reducedBufferSize = sampleDataStart + filteredLength
        val sampleParsable = ParsableByteArray(sampleBuffer, reducedBufferSize).apply {
            setPosition(sampleDataStart)
        }
        delegate.sampleData(sampleParsable, filteredLength, TrackOutput.SAMPLE_DATA_PART_MAIN)
        if (offset > 0) {
            System.arraycopy(sampleBuffer, reducedBufferSize, sampleBuffer, 0, offset)
        }
        sampleBufferSize = offset
        nonMainBytesSinceMetadata = 0
        delegate.sampleMetadata(timeUs, flags, filteredLength, 0, cryptoData)
    }

    /**
     * Emits one buffered sample unchanged and keeps its trailing offset bytes at the buffer start,
     * committing with offset 0.
     */
    private fun forwardBufferedSampleAsIs(
        timeUs: Long,
        flags: Int,
        size: Int,
        offset: Int,
        sampleDataStart: Int,
        sampleDataEnd: Int,
        cryptoData: TrackOutput.CryptoData?
    ) {
        val sampleParsable = ParsableByteArray(sampleBuffer, sampleDataEnd).apply {
            setPosition(sampleDataStart)
        }
        delegate.sampleData(sampleParsable, size, TrackOutput.SAMPLE_DATA_PART_MAIN)
        if (offset > 0) {
            System.arraycopy(sampleBuffer, sampleDataEnd, sampleBuffer, 0, offset)
        }
        sampleBufferSize = offset
        nonMainBytesSinceMetadata = 0
        delegate.sampleMetadata(timeUs, flags, size, 0, cryptoData)
    }

    /**
     * Sends all buffered MAIN bytes unfiltered and commits them plus the non-MAIN bytes as one
     * sample; with nothing seen no sample is committed, and both modes stay off until format()
     * runs again.
     */
    private fun flushAndDisable(
        timeUs: Long,
        flags: Int,
        cryptoData: TrackOutput.CryptoData?
    ) {
        Log.w(TAG, "DV filter accounting corrupt (mainBuffered=$sampleBufferSize nonMain=$nonMainBytesSinceMetadata); flushing and disabling for this track")
        if (sampleBufferSize > 0) {
            val parsable = ParsableByteArray(sampleBuffer, sampleBufferSize)
            delegate.sampleData(parsable, sampleBufferSize, TrackOutput.SAMPLE_DATA_PART_MAIN)
        }
        val totalBytes = sampleBufferSize + nonMainBytesSinceMetadata
        sampleBufferSize = 0
        nonMainBytesSinceMetadata = 0
        shouldFilter = false
        detectionPending = false
        if (totalBytes > 0) {
            delegate.sampleMetadata(timeUs, flags, totalBytes, 0, cryptoData)
        }
    }

    private fun ensureCapacity(needed: Int) {
        if (sampleBuffer.size < needed) {
            // Grows to at least 64 KiB and at least double: 0 needing 1000 becomes 65536, 65536
            // needing 70000 becomes 131072; copyOf keeps existing bytes.
            val newSize = maxOf(needed, sampleBuffer.size * 2, 64 * 1024)
            sampleBuffer = sampleBuffer.copyOf(newSize)
        }
    }

    /**
     * Drops held bytes without forwarding them; filter and peek state and the attempt count stay
     * as they are.
     */
    fun resetForSeek() {
        sampleBufferSize = 0
        nonMainBytesSinceMetadata = 0
    }
}
