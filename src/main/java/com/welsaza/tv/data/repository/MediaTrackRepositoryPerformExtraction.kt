package com.welsaza.tv.data.repository

import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.PositionHolder
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackKind
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Runs the synchronous Media3 extractor read-loop and collects output tracks.
 *
 * On remote streams (http/https) tighter limits are used:
 *   - 1000 instead of 8000 read iterations
 *   - 50 instead of 500 extra iterations waiting for a video frame rate
 *   - 45 s instead of 90 s wall-clock time
 *
 * @return the result of the final summary log call.
 */
internal suspend fun performExtraction(
    repo: MediaTrackRepository,
    url: String,
    ds: Ref.ObjectRef<DataSource?>,
    fileId: Long,
    tracks: MutableList<MediaTrackV2>,
): Int {
    val hasVideoTrack = Ref.BooleanRef()
    val hasAudioTrack = Ref.BooleanRef()

    // Open the data source and create the extractor reader
    ds.element = when {
        url.startsWith("smb://", ignoreCase = true) -> repo.smbRepo.smbDataSourceFactory().createDataSource()
        url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true) ->
            OkHttpDataSource.Factory(repo.streamingOkHttpClient).createDataSource()
        else -> DefaultDataSource.Factory(repo.context).createDataSource()
    }
    val parsedUri = Uri.parse(url)
    val dataSpec = DataSpec(parsedUri)
    val length = ds.element!!.open(dataSpec)
    var extractorInput = DefaultExtractorInput(ds.element!!, 0, length)

    // Create the extractor output callback that collects tracks and flags found video/audio
    val output = ExtractorOutputCollector(tracks, repo, fileId, hasVideoTrack, hasAudioTrack)

    // Pick the first extractor from DefaultExtractorsFactory whose sniff() accepts the stream
    val extractorsFactory = DefaultExtractorsFactory()
    val extractors = extractorsFactory.createExtractors()
    var extractor: androidx.media3.extractor.Extractor? = null
    for (candidate in extractors) {
        try {
            // MUST reset peek position before each sniff check, otherwise the 
            // next extractor's sniff() will read/fail beyond the data we peeked
            extractorInput.resetPeekPosition()
            // The first candidate that accepts wins, so the order from createExtractors() decides
            // ties. An exception from sniff() counts as a rejection.
            if (candidate.sniff(extractorInput)) {
                extractor = candidate
                break
            }
        } catch (_: Exception) {
            // Sniffing failed, continue to next extractor
            continue
        }
    }

    // When this throws, ds.element still holds the opened source.
    if (extractor == null) {
        throw Exception("No compatible extractor found.")
    }
    // Reset position to start of stream before actual extraction begins
    extractorInput.resetPeekPosition()
    extractor.init(output)

    // Extraction loop
    val posHolder = PositionHolder()
    // Use tighter bounds on remote http/https streams.
    val isRemoteHttp = !url.startsWith("smb://", ignoreCase = true) &&
        (url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true))
    val maxIterations = if (isRemoteHttp) 1000 else 8000
    val maxFpsWait = if (isRemoteHttp) 50 else 500
    val maxWallclockMs = if (isRemoteHttp) 45000L else 90000L
    val extractionStartMs = System.currentTimeMillis()
    var iterationCount = 0
    var seekCount = 0
    var fpsWaitCount = 0
    var wallclockTimedOut = false
    var result = Extractor.RESULT_CONTINUE
    // The loop ends on RESULT_END_OF_INPUT, after maxIterations reads, or at one of the breaks
    // below. Collected tracks are kept in every case.
    while ((result == Extractor.RESULT_CONTINUE || result == Extractor.RESULT_SEEK) && iterationCount < maxIterations) {
        // Throws if the coroutine was cancelled, which stops extraction between reads.
        currentCoroutineContext().ensureActive()

        // Wall-clock abort. Whatever tracks have already been emitted survive.
        val elapsed = System.currentTimeMillis() - extractionStartMs
        // The time limit is checked only between reads, so one blocking read can overrun it.
        if (elapsed > maxWallclockMs) {
            Log.w(
                "MediaTrackRepositoryV2",
                "Extraction wallclock timeout (${maxWallclockMs}ms) hit for file $fileId; saving partial tracks",
            )
            wallclockTimedOut = true
            break
        }

        // Seeks do not count toward iterationCount, so only the limit of 10 seeks bounds a run of
        // seek requests.
        if (result == Extractor.RESULT_SEEK) {
            seekCount++
            if (seekCount > 10) {
                Log.w("MediaTrackRepositoryV2", "Seek limit exceeded for file $fileId, aborting extraction")
                break
            }
            Log.d(
                "MediaTrackRepositoryV2",
                "Extractor requested seek to position ${posHolder.position} (seek #$seekCount) for file $fileId",
            )
            // Reopen the source at the requested byte offset. The new input is given that offset
            // as its start so positions the extractor sees stay absolute. The length may be
            // C.LENGTH_UNSET when unknown.
            ds.element!!.close()
            val newDataSpec = DataSpec(parsedUri, posHolder.position, C.LENGTH_UNSET.toLong())
            val newLength = ds.element!!.open(newDataSpec)
            val totalLength = if (newLength == C.LENGTH_UNSET.toLong()) newLength else posHolder.position + newLength
            extractorInput = DefaultExtractorInput(ds.element!!, posHolder.position, totalLength)
            result = Extractor.RESULT_CONTINUE
            continue
        }
        result = extractor.read(extractorInput, posHolder)
        iterationCount++

        // Once both video and audio are found, stop as soon as a video frame rate
        // is known, waiting at most maxFpsWait further reads for it.
        if (hasVideoTrack.element && hasAudioTrack.element) {
            val hasFps = tracks.any { it.kind == TrackKind.VIDEO && it.videoFrameRate != null }
            // fpsWaitCount grows only after both track kinds are flagged, so at most maxFpsWait
            // further reads happen.
            if (hasFps || fpsWaitCount >= maxFpsWait) break
            fpsWaitCount++
        }
    }
    val extractionTimeMs = System.currentTimeMillis() - extractionStartMs
    // Only the first video track's frame rate is reported.
    val videoFps = tracks.firstOrNull { it.kind == TrackKind.VIDEO }?.videoFrameRate
    // Log.d returns an Int, which becomes the return value.
    return Log.d(
        "MediaTrackRepositoryV2",
        "Extraction loop finished after $iterationCount iterations (max=$maxIterations), $seekCount seeks, ${extractionTimeMs}ms" +
            (if (wallclockTimedOut) " [wallclock timeout]" else "") +
            ". hasVideo=${hasVideoTrack.element}, hasAudio=${hasAudioTrack.element}, videoFps=$videoFps, isRemote=$isRemoteHttp",
    )
}
