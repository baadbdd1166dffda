/*
 * Probes a media URL with Media3's MetadataRetriever, turns each video, audio and subtitle Format
 * into a MediaTrackV2 row, and rolls those rows up into summary fields on the owning MediaFile.
 * Requests arrive either through an unlimited channel that a coroutine started at construction
 * drains one at a time, or through a direct suspend call. Both run the same extraction, which is
 * gated by the file's probeFetchState and lastProbeAttemptAt: the row is marked STALE at the start
 * of each attempt and ends OK or FAILED. The top-level functions classify codecs, Atmos/DTS:X,
 * subtitle formats and HDR type from MIME strings, labels and raw codec initialization bytes,
 * including an Annex-B SPS finder and byte-pattern searches.
 */
package com.welsaza.tv.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.NalUnitUtil
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.MetadataRetriever
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.HevcConfig
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao
import com.welsaza.tv.data.db.entities.AudioCodec
import com.welsaza.tv.data.db.entities.FetchState
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.ResolutionClass
import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.data.db.entities.VideoCodec
import com.welsaza.tv.data.db.entities.VideoHdrType
import com.welsaza.tv.data.model.TrackExtractionRequest
import com.welsaza.tv.di.ApplicationScope
import com.welsaza.tv.source.smb.SmbRepo
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Singleton, so one channel and one listener coroutine exist per application scope; every queued
 * extraction for every file goes through that single consumer.
 */
@Singleton
class MediaTrackRepository @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val mediaTrackDao: MediaTrackV2Dao,
    private val mediaFileDao: MediaFileDao,
    @ApplicationScope private val applicationScope: CoroutineScope,
    internal val smbRepo: SmbRepo,
    @Named("StreamingOkHttpClient")
    internal val streamingOkHttpClient: okhttp3.OkHttpClient,
) {

    private val TAG = "MediaTrackRepositoryV2"
    /**
     * UNLIMITED capacity means send never suspends, so enqueueTrackExtraction never waits on a
     * slow probe. Duplicate requests are not merged; a second request for the same file is
     * normally stopped by the state gate once the first has set OK, or FAILED within the last 24
     * hours.
     */
    internal val trackExtractionChannel = Channel<TrackExtractionRequest>(Channel.UNLIMITED)

    init {
        // Must run at construction so queued requests have a consumer; without it the channel
        // would just buffer requests forever.
        startListening()
    }

    /**
     * Fire-and-forget: returns immediately, and the Result of the extraction is discarded by the
     * listener, so callers learn the outcome only through the stored probeFetchState.
     */
    fun enqueueTrackExtraction(mediaFileId: Long, mediaUrl: String, videoTitle: String? = null, force: Boolean = false) {
        applicationScope.launch {
            trackExtractionChannel.send(
                TrackExtractionRequest(
                    mediaFileId = mediaFileId,
                    mediaUrl = mediaUrl,
                    videoTitle = videoTitle,
                    force = force
                )
            )
        }
    }

    /**
     * Manually triggers track extraction for a given media file.
     * @param force If true, ignores existing probed data and forces an update.
     */
    suspend fun extractAndSaveTracks(mediaFileId: Long, mediaUrl: String, videoTitle: String? = null, force: Boolean = false): Result<Unit> {
        // Runs on IO directly and is not serialized with the queued listener, so a manual call can
        // overlap a queued extraction of the same file.
        return withContext(Dispatchers.IO) {
            performExtraction(mediaFileId, mediaUrl, videoTitle, force)
        }
    }

    private fun startListening() {
        applicationScope.launch {
            // The for loop suspends while the channel is empty and handles requests strictly in
            // arrival order, one at a time, so a slow network probe delays every request behind
            // it.
            for (request in trackExtractionChannel) {
                performExtraction(request.mediaFileId, request.mediaUrl, request.videoTitle, request.force)
            }
        }
    }

    private suspend fun performExtraction(fileId: Long, url: String, title: String?, force: Boolean): Result<Unit> {
        Log.i(TAG, "Starting optimized track extraction for file ID: $fileId (Force: $force)")

        val now = System.currentTimeMillis()
        // A file id with no row returns success without writing anything.
        val mediaFile = mediaFileDao.getById(fileId) ?: return Result.success(Unit)

        // 1. Pre-Flight / Health Check (Bypassed if force=true)
        if (!force) {
            // The skip rules apply only when force is false; a forced request always re-probes
            // regardless of state.
            when (mediaFile.probeFetchState) {
                FetchState.OK -> {
                    Log.d(TAG, "Skipping track extraction for $fileId (already OK)")
                    return Result.success(Unit)
                }
                FetchState.FAILED -> {
                    // A null lastProbeAttemptAt counts as time zero, giving a huge age so the
                    // retry proceeds. Integer division floors: a failure 23h59m ago yields 23,
                    // which is still under 24, so it is skipped.
                    val hoursSinceAttempt = (now - (mediaFile.lastProbeAttemptAt ?: 0L)) / 3600000L
                    if (hoursSinceAttempt < 24) {
                        Log.d(TAG, "Skipping track extraction for $fileId (failed recently)")
                        return Result.success(Unit)
                    }
                }
                FetchState.STALE -> {
                    val hoursSinceAttempt = (now - (mediaFile.lastProbeAttemptAt ?: 0L)) / 3600000L
                    // STALE is written at the start of every attempt and is left in place by
                    // cancellation or a junk skip, so an interrupted probe is retried only once at
                    // least one full hour has passed.
                    if (hoursSinceAttempt < 1) {
                        Log.d(TAG, "Skipping track extraction for $fileId (stale probed recently)")
                        return Result.success(Unit)
                    }
                }
                FetchState.NEVER -> { /* proceed */ }
            }
        }

        // 2. Notify Attempt & Verify URL
        mediaFileDao.update(mediaFile.copy(
            probeFetchState = FetchState.STALE,
            lastProbeAttemptAt = now
        ))

        // Final JUNK check
        val lastSegment = try { Uri.parse(url).lastPathSegment } catch(_: Exception) { null }
        // Locale.US lowercasing makes the comparisons case-insensitive; for example "._Movie.mkv"
        // or "Thumbs.db" is treated as junk. The row keeps the STALE state written just above, so
        // the same file is re-checked and skipped again after an hour.
        val lowerSegment = lastSegment?.lowercase(Locale.US)
        if (lowerSegment != null) {
            val isJunk = lowerSegment.startsWith("._") || 
                         lowerSegment == ".ds_store" || 
                         lowerSegment == "thumbs.db"
            if (isJunk) {
                Log.i(TAG, "Skipping non-media sidecar/junk file: $fileId ($lastSegment)")
                return Result.success(Unit)
            }
        }

        // Captured and assigned inside the factory lambda so the finally block can close the
        // upstream source whether extraction succeeds or throws.
        var dataSource: DataSource? = null
        try {
            val allTracks = mutableListOf<MediaTrackV2>()
            
            // Extract tracks into the local list
            withContext(Dispatchers.IO) {
                // Remember the upstream source so it can be closed afterwards
                val upstreamFactory = DataSource.Factory {
                    // If the factory is called more than once, only the most recently created
                    // source is kept for closing.
                    // smb:// goes through the share's own data source; DefaultDataSource reads file:// itself.
                    (if (url.startsWith("smb://", ignoreCase = true)) smbRepo.smbDataSourceFactory().createDataSource()
                    else OkHttpDataSource.Factory(streamingOkHttpClient).createDataSource()).also { dataSource = it }
                }
                // DefaultDataSource handles local schemes itself and hands other schemes to
                // upstreamFactory, so the smb or OkHttp choice only matters for URLs it does not
                // read locally.
                val mediaSourceFactory = DefaultMediaSourceFactory(DefaultDataSource.Factory(context, upstreamFactory))
                // get() blocks this IO thread until the metadata future completes; a retrieval
                // failure surfaces as an exception from get() and is handled by the generic catch,
                // which marks the file FAILED.
                val trackGroups = MetadataRetriever.retrieveMetadata(mediaSourceFactory, MediaItem.fromUri(url)).get()
                // groupIndex counts every group, including skipped types, so the stored groupIndex
                // matches the position in the retrieved track group array rather than a count of
                // kept groups.
                for (groupIndex in 0 until trackGroups.length) {
                    val group = trackGroups[groupIndex]
                    // The continue inside the when expression skips the whole group for any type
                    // other than video, audio or text (for example metadata groups).
                    val kind = when (group.type) {
                        C.TRACK_TYPE_VIDEO -> TrackKind.VIDEO
                        C.TRACK_TYPE_AUDIO -> TrackKind.AUDIO
                        C.TRACK_TYPE_TEXT -> TrackKind.SUBTITLE
                        else -> continue
                    }
                    for (trackIndex in 0 until group.length) {
                        allTracks.add(mapFormatToTrack(group.getFormat(trackIndex), kind, fileId, trackIndex, groupIndex))
                    }
                }
            }

            // An empty probe is recorded as FAILED yet still returns success, so callers see no
            // error while the 24-hour retry window starts.
            val trackDataToSave = if (allTracks.isNotEmpty()) {
                // Order matters: the bitrate fallback is computed first, then the old INTERNAL
                // rows are deleted so tracks missing from this probe do not linger, rows from
                // other sources are kept, and the summary is rebuilt last so it reads the freshly
                // written rows.
                val tracksWithFallbacks = calculateBitrateFallbacks(fileId, allTracks)
                mediaTrackDao.deleteTracksBySource(fileId, TrackSource.INTERNAL)
                mediaTrackDao.upsert(tracksWithFallbacks)
                updateMediaFileSummary(fileId, FetchState.OK)
                tracksWithFallbacks
            } else {
                mediaFileDao.update(mediaFile.copy(probeFetchState = FetchState.FAILED, lastProbeAttemptAt = now))
                return Result.success(Unit)
            }

            // The counts are used only for the log line below.
            val videoCount = trackDataToSave.count { it.kind == TrackKind.VIDEO }
            val audioCount = trackDataToSave.count { it.kind == TrackKind.AUDIO }
            val subtitleCount = trackDataToSave.count { it.kind == TrackKind.SUBTITLE }
            Log.i(TAG, "Successfully saved $videoCount video, $audioCount audio, and $subtitleCount subtitle tracks for file: $fileId")

            // Per-file rollup after save
            mediaFileDao.getById(fileId)?.let { updated ->
                Log.i(TAG, "Rollup for file=$fileId: hasAtmos=${updated.hasAtmos} hasDtsX=${updated.hasDtsX} hasTrueHd=${updated.hasTrueHd} hasDtsHd=${updated.hasDtsHd} audioBest=${updated.audioBestCodec} channelsMax=${updated.audioChannelsMax} resClass=${updated.resolutionClass} hdr=${updated.videoHdrType} hasSubtitles=${updated.hasSubtitles}")
            }

            return Result.success(Unit)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates; no state update happens, so the file
            // stays STALE with this attempt's timestamp.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Failed extraction for file $fileId: ${e.message}")
            // A fresh timestamp is used so the 24-hour FAILED window starts at the failure rather
            // than at the start of the attempt.
            mediaFileDao.update(mediaFile.copy(probeFetchState = FetchState.FAILED, lastProbeAttemptAt = System.currentTimeMillis()))
            return Result.failure(e)
        } finally {
            // Close errors are swallowed so they cannot replace the real result or exception of
            // the extraction.
            dataSource?.let {
                try { it.close() } catch (_: Exception) {}
            }
        }
    }

    /**
     * Pure mapping with no I/O: each kind-specific field is filled only for its own kind and is
     * null otherwise, and the kind-specific flags are false for other kinds.
     */
    internal fun mapFormatToTrack(
        format: Format,
        kind: TrackKind,
        fileId: Long,
        trackIndex: Int,
        groupIndex: Int
    ): MediaTrackV2 {
        val mime = format.sampleMimeType
        // Both NO_VALUE (-1) and zero or negative bitrates become null, which lets
        // calculateBitrateFallbacks fill a missing video bitrate later.
        val bitrate = if (format.bitrate == Format.NO_VALUE || format.bitrate <= 0) null else format.bitrate.toLong()
        // The undetermined code "und" is stored as null in any letter case, so filters by language
        // do not treat it as a real language.
        val language = if (format.language?.lowercase(Locale.ROOT) == "und") null else format.language

        // The first non-null wins: the container label, then the language display name, then a
        // generic name. For example, an unlabeled subtitle with no language at trackIndex 1
        // becomes "Subtitle 2", and an audio track becomes "AUDIO Track".
        val label = format.label ?: getLanguageLabel(format.language) ?: when (kind) {
            TrackKind.SUBTITLE -> "Subtitle ${trackIndex + 1}"
            else -> "${kind.name} Track"
        }

        return MediaTrackV2(
            mediaFileId = fileId,
            groupIndex = groupIndex,
            trackIndex = trackIndex,
            kind = kind,
            language = language,
            label = label,
            format = mime,
            videoCodec = if (kind == TrackKind.VIDEO) mapVideoCodec(mime, format.codecs) else null,
            audioCodec = if (kind == TrackKind.AUDIO) mapAudioCodec(mime, format.label, format.channelCount) else null,
            subtitleFormat = if (kind == TrackKind.SUBTITLE) mapSubtitleFormat(mime, format.codecs, format.containerMimeType) else null,
            videoWidth = if (kind == TrackKind.VIDEO && format.width != Format.NO_VALUE && format.width > 0) format.width else null,
            videoHeight = if (kind == TrackKind.VIDEO && format.height != Format.NO_VALUE && format.height > 0) format.height else null,
            videoBitrate = if (kind == TrackKind.VIDEO) bitrate else null,
            videoFrameRate = if (kind == TrackKind.VIDEO && format.frameRate != Format.NO_VALUE.toFloat()) format.frameRate else null,
            videoHdrType = if (kind == TrackKind.VIDEO) mapHdrType(format) else null,
            audioChannels = if (kind == TrackKind.AUDIO) format.channelCount else null,
            audioBitrate = if (kind == TrackKind.AUDIO) bitrate?.toInt() else null,
            audioProfile = if (kind == TrackKind.AUDIO) format.codecs else null,
            audioIsAtmos = kind == TrackKind.AUDIO && isAtmos(mime, format.codecs, format.label),
            audioIsDtsX = kind == TrackKind.AUDIO && isDtsX(mime, format.codecs, format.label),
            subtitleIsForced = kind == TrackKind.SUBTITLE && ((format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0 || format.label?.contains("forced", ignoreCase = true) == true),
            subtitleIsDefault = kind == TrackKind.SUBTITLE && (format.selectionFlags and C.SELECTION_FLAG_DEFAULT) != 0,
            subtitleIsSdh = kind == TrackKind.SUBTITLE && ((format.roleFlags and C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND) != 0 || format.label?.let { it.contains("sdh", true) || it.contains("hearing impaired", true) || it.contains("hard of hearing", true) } == true),
            source = TrackSource.INTERNAL,
            isDefault = (format.selectionFlags and C.SELECTION_FLAG_DEFAULT) != 0
        )
    }

    /**
     * Pulls the MIME, init blobs and color info out of the Format so the top-level classifier can
     * be used without a Format.
     */
    private fun mapHdrType(format: Format): VideoHdrType? =
        classifyHdrType(
            mime = format.sampleMimeType,
            initializationData = format.initializationData,
            colorTransfer = format.colorInfo?.colorTransfer,
            colorSpace = format.colorInfo?.colorSpace,
        )

    /**
     * Fills a missing video bitrate with the whole-file average, which includes audio and
     * container overhead. Example: 2,000,000,000 bytes over 7,200,000 ms gives 7,200 s, so
     * 16,000,000,000 / 7,200 ≈ 2,222,222 bits per second.
     */
    private suspend fun calculateBitrateFallbacks(fileId: Long, tracks: List<MediaTrackV2>): List<MediaTrackV2> {
        val mediaFile = mediaFileDao.getById(fileId) ?: return tracks
        val sizeBytes = mediaFile.fileSizeBytes
        val durationMs = mediaFile.durationMs
        // The 1000 ms floor keeps durationSec at 1 or more, avoiding a division by zero; whole
        // seconds are truncated, so 1,999 ms counts as 1 s.
        if (sizeBytes != null && durationMs != null && durationMs >= 1000) {
            val durationSec = durationMs / 1000
            val estBitrate = (sizeBytes * 8) / durationSec
            return tracks.map { track ->
                if (track.kind == TrackKind.VIDEO && track.videoBitrate == null) track.copy(videoBitrate = estBitrate)
                else track
            }
        }
        return tracks
    }

    /**
     * Self-heal path: when the live playback format carries an Atmos / DTS:X
     * signal but the stored audio track doesn't have those flags, the track
     * row is updated and the media file's `hasAtmos` / `hasDtsX` flags are
     * re-aggregated. Only flips flags from `false → true`.
     */
    suspend fun upgradeAudioObjectFlagsIfNeeded(
        mediaFileId: Long,
        liveMime: String?,
        liveCodecs: String?,
    ) {
        // Only classification from the live MIME and codecs is used here, with no label, so a
        // signal present only in a track label is not detected on this path.
        val isAtmos = classifyIsAtmos(liveMime, liveCodecs)
        val isDtsX = classifyIsDtsX(liveMime, liveCodecs)
        // Nothing to upgrade unless at least one object-audio signal is present.
        if (!isAtmos && !isDtsX) return

        val existingTracks = mediaTrackDao.getTracksForFileOnce(mediaFileId)
        val matchingAudioTrack = existingTracks
            .filter { it.kind == TrackKind.AUDIO }
            .filter { track ->
                // Match by sample MIME and, when both sides have them, by codecs.
                val mimeMatches = (track.format ?: "").equals(liveMime ?: "", ignoreCase = true)
                // A missing codecs string on either side counts as a match, so the MIME alone
                // decides in that case.
                val codecsMatch = track.audioProfile.isNullOrEmpty() ||
                    liveCodecs.isNullOrEmpty() ||
                    track.audioProfile.equals(liveCodecs, ignoreCase = true)
                mimeMatches && codecsMatch
            }
            .singleOrNull()
            ?: return

        // Flags are only ever raised; a live format without the signal never clears a stored true.
        val needsAtmos = isAtmos && !matchingAudioTrack.audioIsAtmos
        val needsDtsX = isDtsX && !matchingAudioTrack.audioIsDtsX
        if (!needsAtmos && !needsDtsX) return

        mediaTrackDao.update(
            matchingAudioTrack.copy(
                audioIsAtmos = matchingAudioTrack.audioIsAtmos || isAtmos,
                audioIsDtsX = matchingAudioTrack.audioIsDtsX || isDtsX,
            )
        )

        // The file flags are OR-ed rather than fully re-aggregated from every track, which gives
        // the same result because flags only move from false to true.
        val mediaFile = mediaFileDao.getById(mediaFileId) ?: return
        val nextAtmos = mediaFile.hasAtmos || isAtmos
        val nextDtsX = mediaFile.hasDtsX || isDtsX
        if (nextAtmos != mediaFile.hasAtmos || nextDtsX != mediaFile.hasDtsX) {
            mediaFileDao.update(
                mediaFile.copy(
                    hasAtmos = nextAtmos,
                    hasDtsX = nextDtsX,
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
        // Logged whenever the track row changed, even if the file flags were already set.
        Log.i(TAG, "Self-healed audio object flags for mediaFileId=$mediaFileId: atmos=$isAtmos, dtsx=$isDtsX (mime=$liveMime codecs=$liveCodecs)")
    }

    /**
     * Updates the denormalized media file summary with video/audio metadata
     * and per-codec flags derived from the stored track rows.
     */
    suspend fun updateMediaFileSummary(fileId: Long, state: FetchState = FetchState.OK) {
        // Exits silently if the file row is gone; otherwise it reads the current stored rows from
        // every source, not just the last probe.
        val mediaFile = mediaFileDao.getById(fileId) ?: return
        val tracks = mediaTrackDao.getTracksForFileOnce(fileId)
        
        // Only the first video track drives the resolution and HDR rollups; later video tracks are
        // ignored.
        val videoTrack = tracks.firstOrNull { it.kind == TrackKind.VIDEO }
        val audioTracks = tracks.filter { it.kind == TrackKind.AUDIO }
        
        val now = System.currentTimeMillis()

        // Derive the rollups from the track rows.
        val resolutionClass = deriveResolutionClass(videoTrack?.videoWidth, videoTrack?.videoHeight)
        val videoHdrType = videoTrack?.videoHdrType
        // The best codec is the one declared last in the AudioCodec enum, so reordering that enum
        // changes which codec is reported as best.
        val audioBestCodec = audioTracks.mapNotNull { it.audioCodec }.maxByOrNull { it.ordinal }
        // Stored as a Float maximum; this is null when no audio track reports a channel count.
        val audioChannelsMax = audioTracks.mapNotNull { it.audioChannels?.toFloat() }.maxOrNull()
        val hasAtmos = audioTracks.any { it.audioIsAtmos }
        val hasTrueHd = audioTracks.any { it.audioCodec == AudioCodec.TRUEHD }
        val hasDtsHd = audioTracks.any { it.audioCodec == AudioCodec.DTSHD }
        val hasDtsX = audioTracks.any { it.audioIsDtsX }
        val hasSubtitles = tracks.any { it.kind == TrackKind.SUBTITLE }

        // Also stamps lastProbeAttemptAt, so a successful summary resets the retry clock used by
        // the state gate.
        mediaFileDao.update(
            mediaFile.copy(
                probeFetchState = state,
                lastProbeAttemptAt = now,
                resolutionClass = resolutionClass,
                videoHdrType = videoHdrType,
                audioBestCodec = audioBestCodec,
                audioChannelsMax = audioChannelsMax,
                hasAtmos = hasAtmos,
                hasTrueHd = hasTrueHd,
                hasDtsHd = hasDtsHd,
                hasDtsX = hasDtsX,
                hasSubtitles = hasSubtitles,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    /**
     * Each tier is reached if either dimension meets it. For example, 1920x800 is FHD because of
     * its width, and 1440x1080 is FHD because of its height.
     */
    private fun deriveResolutionClass(width: Int?, height: Int?): ResolutionClass? {
        if (width == null || height == null || width <= 0 || height <= 0) return null
        return when {
            width >= 3840 || height >= 2160 -> ResolutionClass.UHD
            width >= 1920 || height >= 1080 -> ResolutionClass.FHD
            width >= 1280 || height >= 720 -> ResolutionClass.HD
            width >= 854 || height >= 480 -> ResolutionClass.P480
            width >= 640 || height >= 360 -> ResolutionClass.P360
            else -> ResolutionClass.SD
        }
    }

    // ── Codec-capability mapping ─────────────────────────
    // Video codecs are mapped here; the other wrappers delegate to the
    // top-level classify* helpers.

    private fun mapVideoCodec(mime: String?, codecs: String?): VideoCodec {
        // The MIME checks run first and return immediately; only MIMEs outside these four families
        // fall through to the FourCC checks.
        if (mime != null && (mime.contains("h264", true) || mime.contains("avc", true))) return VideoCodec.H264
        if (mime != null && (mime.contains("h265", true) || mime.contains("hevc", true))) return VideoCodec.H265
        if (mime != null && mime.contains("vp9", true)) return VideoCodec.VP9
        if (mime != null && (mime.contains("av1", true) || mime.contains("av01", true))) return VideoCodec.AV1
        // The FourCC check runs whatever the MIME is, so for example codecs "XVID" yields XVID
        // even when the MIME is not MPEG-4; MPEG4 applies only when no FourCC prefix matches.
        val isMpeg4 = mime != null && (mime.contains("mp4v", true) || mime.contains("mpeg4", true))
        // FourCC-style codec strings identify the MPEG-4 ASP variants
        val fourCc = codecs?.lowercase(Locale.ROOT)?.trim() ?: ""
        return when {
            fourCc.startsWith("xvid") || fourCc.startsWith("xvix") -> VideoCodec.XVID
            fourCc.startsWith("divx") || fourCc.startsWith("dx50") || fourCc.startsWith("div3") ||
                fourCc.startsWith("div4") || fourCc.startsWith("div5") -> VideoCodec.DIVX
            isMpeg4 -> VideoCodec.MPEG4
            else -> VideoCodec.OTHER
        }
    }

    private fun mapAudioCodec(mime: String?, label: String? = null, channelCount: Int = Format.NO_VALUE): AudioCodec? =
        classifyAudioCodec(mime, label, channelCount)

    private fun isAtmos(mime: String?, codecs: String?, label: String? = null): Boolean =
        classifyIsAtmos(mime, codecs, label)

    private fun isDtsX(mime: String?, codecs: String?, label: String? = null): Boolean =
        classifyIsDtsX(mime, codecs, label)

    private fun mapSubtitleFormat(mime: String?, codecs: String?, containerMime: String?): SubtitleFormat? =
        classifySubtitleFormat(mime, codecs, containerMime)

    /**
     * Returns the language name in the device's current locale with its first letter upper-cased;
     * for example "fr" on an English-language device gives "French". Any exception yields null, so
     * the next label fallback is used.
     */
    private fun getLanguageLabel(langCode: String?): String? {
        if (langCode == null || langCode == "und") return null
        return try {
            val locale = Locale(langCode)
            val name = locale.getDisplayLanguage(Locale.getDefault())
            if (name.isNotEmpty()) name.replaceFirstChar { it.uppercase() } else name
        } catch (e: Exception) { null }
    }
}

private const val TAG = "MediaTrackRepositoryV2"

/**
 * Sources are tried in the order MIME, codecs, container MIME, and the first one that matches any
 * rule decides. Within a source, PGS is tested first and ASS last, so for example
 * "application/x-subrip" gives SRT. When nothing matches, OTHER is returned.
 */
fun classifySubtitleFormat(mime: String?, codecs: String?, containerMime: String?): SubtitleFormat {
    for (src in listOfNotNull(mime, codecs, containerMime)) {
        when {
            src.contains("pgs", true) || src.contains("hdmv", true)   -> return SubtitleFormat.PGS
            src.contains("vobsub", true) || src.contains("dvd-sub", true) || src.contains("dvd_subtitle", true) -> return SubtitleFormat.VOBSUB
            src.contains("x-subrip", true) || src.contains("subrip", true) || src.contains("srt", true) || src.contains("s_text/utf8", true) || src.contains("s_text/ascii", true) -> return SubtitleFormat.SRT
            src.contains("vtt", true) || src.equals("wvtt", true)     -> return SubtitleFormat.VTT
            src.contains("ass", true) || src.contains("ssa", true)    -> return SubtitleFormat.ASS
        }
    }
    return SubtitleFormat.OTHER
}

/**
 * Checks run in a fixed priority: a Dolby Vision MIME or config box, then the HDR10+ byte
 * signature, then a PQ or HLG transfer, then HEVC SPS or hvcC color info, then a BT.2020 color
 * space for HEVC or AV1, and finally SDR. The first check that matches decides.
 */
fun classifyHdrType(
    mime: String?,
    initializationData: List<ByteArray>,
    colorTransfer: Int?,
    colorSpace: Int? = null
): VideoHdrType {
    // Thứ tự quan trọng: DV container mime bao trùm mọi HDR khác.
    if (mime != null && (mime.contains("dvhe", ignoreCase = true) || mime.contains("dvh1", ignoreCase = true) || mime.contains("dolby-vision", ignoreCase = true))) {
        return VideoHdrType.DOLBY_VISION
    }
    // The box type is searched as raw bytes anywhere in each init blob, so any Dolby Vision config
    // bytes in the initialization data win over the later checks.
    if (hasDolbyVisionConfigBox(initializationData)) return VideoHdrType.DOLBY_VISION
    if (hasHdr10PlusSei(initializationData)) return VideoHdrType.HDR10_PLUS
    if (colorTransfer == C.COLOR_TRANSFER_ST2084 || colorTransfer == C.COLOR_TRANSFER_HLG) return VideoHdrType.HDR10

    // Khi color metadata không có: với hevc/h265 đọc colour info từ SPS / hvcC trong
    // initialization data; hevc/h265 và av01/av1 với colorSpace BT2020 cũng coi là HDR10.
    val isHevcOrH265 = mime != null && (mime.contains("hevc", ignoreCase = true) || mime.contains("h265", ignoreCase = true))
    val isAv1 = mime != null && (mime.contains("av01", ignoreCase = true) || mime.contains("av1", ignoreCase = true))
    // Reached only when the Format's own transfer is not PQ or HLG. For example, an HEVC stream
    // with no color metadata whose SPS reports BT.2020 is classified as HDR10 here.
    if (isHevcOrH265) {
        val (spsTransfer, spsSpace) = extractHdrSignalsFromHevcInit(initializationData)
        if (spsTransfer == C.COLOR_TRANSFER_ST2084 || spsTransfer == C.COLOR_TRANSFER_HLG) return VideoHdrType.HDR10
        if (spsSpace == C.COLOR_SPACE_BT2020) return VideoHdrType.HDR10
    }
    // Covers AV1, which has no init parsing here, and HEVC whose init data gave no usable signal;
    // the MIME alone is not enough without the BT.2020 color space.
    if ((isHevcOrH265 || isAv1) && colorSpace == C.COLOR_SPACE_BT2020) {
        return VideoHdrType.HDR10
    }
    return VideoHdrType.SDR
}

/**
 * Extract `(colorTransfer, colorSpace)` từ HEVC initialization data qua 2 layer fallback:
 *
 * Layer A — `NalUnitUtil.parseH265SpsNalUnit` parse SPS directly. Cần SPS NAL bytes
 *   nên tự scan NAL boundary (Annex-B `00 00 00 01` hoặc `00 00 01`) và check SPS NAL
 *   header (`(b0 >> 1) & 0x3F == 33`).
 *
 * Layer B — `HevcConfig.parse` fallback cho HEVCDecoderConfigurationRecord (hvcC).
 *
 * Trả (null, null) khi cả 2 layer fail hoặc không có colour info.
 */
fun extractHdrSignalsFromHevcInit(initializationData: List<ByteArray>): Pair<Int?, Int?> {
    // Layer A: parse SPS qua Annex-B NAL boundaries.
    for (init in initializationData) {
        // Entries that contain no Annex-B SPS are skipped here and get a second chance in Layer B.
        val spsRange = findHevcSpsNalInAnnexB(init) ?: continue
        try {
            val sps = NalUnitUtil.parseH265SpsNalUnit(init, spsRange.first, spsRange.second, null)
            // -1 = không có giá trị → map sang null.
            val sps2xfer = sps.colorTransfer.takeIf { it != -1 }
            val sps2space = sps.colorSpace.takeIf { it != -1 }
            // An entry counts only if it yields at least one of the two values; if both are
            // absent, the search continues with the next entry.
            if (sps2xfer != null || sps2space != null) {
                return sps2xfer to sps2space
            }
        } catch (e: Exception) {
            // SPS bị malform hoặc truncated → init entry kế tiếp hoặc Layer B.
        }
    }
    // Layer B: HevcConfig fallback (cho hvcC extra-data).
    for (init in initializationData) {
        try {
            // Each entry is parsed as an hvcC record; parse exceptions are swallowed so one bad
            // blob does not stop the search.
            val config = HevcConfig.parse(ParsableByteArray(init))
            val cfg2xfer = config.colorTransfer.takeIf { it != -1 }
            val cfg2space = config.colorSpace.takeIf { it != -1 }
            if (cfg2xfer != null || cfg2space != null) {
                return cfg2xfer to cfg2space
            }
        } catch (e: Exception) {
            // hvcC truncated/malformed — tiếp init entry khác.
        }
    }
    return null to null
}

/**
 * Scan Annex-B stream qua các NAL boundaries (`00 00 00 01` 4-byte start code hoặc
 * `00 00 01` 3-byte) và return range `(start, end)` của NAL SPS đầu tiên
 * (`nal_unit_type == 33`, `nuh_layer_id == 0`).
 *
 * Trả null khi không tìm thấy SPS hoặc header NAL bị cắt. `end` là exclusive: start
 * code của NAL kế tiếp, hoặc stream end nếu SPS là NAL cuối.
 */
private fun findHevcSpsNalInAnnexB(blob: ByteArray): Pair<Int, Int>? {
    // The start offset of the SPS payload, just after its start code, or -1 until an SPS header
    // has been seen.
    var spsStart = -1
    var i = 0
    // At least three bytes must remain to test for a start code, so blobs shorter than three bytes
    // return null immediately.
    while (i + 2 < blob.size) {
        val start4 = i + 3 < blob.size && blob[i].toInt() == 0 && blob[i + 1].toInt() == 0 &&
            blob[i + 2].toInt() == 0 && blob[i + 3].toInt() == 1
        // A four-byte code is preferred so its leading zero is not taken as part of a three-byte
        // code.
        val start3 = !start4 && blob[i].toInt() == 0 && blob[i + 1].toInt() == 0 && blob[i + 2].toInt() == 1
        if (!start4 && !start3) {
            i++
            continue
        }
        val nalStart = i + if (start4) 4 else 3
        // NAL kế tiếp đóng SPS đã tìm thấy — endEx = i.
        if (spsStart >= 0) {
            // The SPS ends where the next start code begins. For example, with 00 00 00 01 42 01
            // at offset 0 followed later by a start code at offset 20, the result is (4, 20).
            return spsStart to i
        }
        // A start code with fewer than two bytes after it ends the search with null, even if an
        // SPS appeared earlier.
        if (nalStart + 2 > blob.size) return null
        // Header 2 byte: forbidden_zero_bit(1) | nal_unit_type(6) | nuh_layer_id(6) | nuh_temporal_id_plus1(3).
        val b0 = blob[nalStart].toInt()
        val b1 = blob[nalStart + 1].toInt()
        // Masking after the shift removes sign extension from the byte-to-Int conversion. For
        // example, b0 = 0x42 gives (0x42 >>> 1) & 0x3F = 33, and b1 = 0x01 gives layer 0.
        val nalUnitType = (b0 ushr 1) and 0x3F
        val nuhLayerId = ((b0 and 0x01) shl 5) or ((b1 ushr 3) and 0x1F)
        if (nalUnitType == 33 && nuhLayerId == 0) {
            spsStart = nalStart
        }
        // Scanning resumes at the NAL header rather than skipping the payload, so every start code
        // in the blob is checked.
        i = nalStart
    }
    // SPS là NAL cuối.
    if (spsStart >= 0) {
        return spsStart to blob.size
    }
    return null
}

// Dolby Vision config box types "dvcC" / "dvvC".
private val DV_CONFIG_BOX_DVCC = byteArrayOf(0x64, 0x76, 0x63, 0x43)
/**
 * Both box types are searched with indexOfBytes by hasDolbyVisionConfigBox.
 */
private val DV_CONFIG_BOX_DVVC = byteArrayOf(0x64, 0x76, 0x76, 0x43)

/**
 * Matched as a contiguous run anywhere in an init blob by hasHdr10PlusSei.
 */
private val HDR10_PLUS_SEI_SIGNATURE = byteArrayOf(
    0xB5.toByte(),
    0x00.toByte(), 0x3C.toByte(),
    0x00.toByte(), 0x01.toByte(), 0x04.toByte()
)

/**
 * 10 byte window: header NAL `4E 01`, `04`, một byte wildcard tại
 * [HDR10_PLUS_WILDCARD_OFFSET], rồi [HDR10_PLUS_SEI_SIGNATURE].
 */
private val HDR10_PLUS_PATTERN_FIXED = byteArrayOf(
    0x4E.toByte(), 0x01.toByte(), 0x04.toByte(), 0x00.toByte(),
    0xB5.toByte(), 0x00.toByte(), 0x3C.toByte(),
    0x00.toByte(), 0x01.toByte(), 0x04.toByte()
)

const val HDR10_PLUS_PATTERN_LEN = 10
/**
 * The byte at this index in HDR10_PLUS_PATTERN_FIXED is never compared, so any value there
 * matches.
 */
private const val HDR10_PLUS_WILDCARD_OFFSET = 3

/**
 * Streaming HDR10+ SEI signature scanner cho 1 chunk (carry cross-chunk qua `tail`).
 *
 * Khi `tailLen + chunkLen < 10`, chunk được nối vào `tail`; ngược lại `tail` ghi
 * in-place với trailing `min(9, total)` byte cho lần gọi sau.
 * Returns `(matchFound, newTailLen)`. Match scan 10-byte [HDR10_PLUS_PATTERN_FIXED]
 * với byte tại [HDR10_PLUS_WILDCARD_OFFSET] là wildcard.
 */
fun scanHdr10PlusInChunk(
    chunk: ByteArray,
    chunkLen: Int,
    tail: ByteArray,
    tailLen: Int
): Pair<Boolean, Int> {
    // Precondition: tail must hold at least nine bytes, and chunkLen must not exceed chunk.size.
    val total = tailLen + chunkLen
    // A short total only buffers data. For example, tailLen 3 and chunkLen 4 copies the chunk into
    // tail[3..6] and returns (false, 7), so the next call scans all seven carried bytes.
    if (total < HDR10_PLUS_PATTERN_LEN) {
        if (tailLen > 0) System.arraycopy(tail, 0, tail, 0, tailLen)
        if (chunkLen > 0) System.arraycopy(chunk, 0, tail, tailLen, chunkLen)
        return false to total
    }
    val combined = ByteArray(total)
    if (tailLen > 0) System.arraycopy(tail, 0, combined, 0, tailLen)
    System.arraycopy(chunk, 0, combined, tailLen, chunkLen)

    var match = false
    // Every window start from 0 to total - 10 is tested. For example, tailLen 9 and chunkLen 100
    // gives total 109, so starts 0 to 99 are checked, which covers a match split across the
    // previous and current chunk.
    val maxIdx = total - HDR10_PLUS_PATTERN_LEN
    var i = 0
    while (i <= maxIdx) {
        var allEq = true
        for (k in 0 until HDR10_PLUS_PATTERN_LEN) {
            if (k == HDR10_PLUS_WILDCARD_OFFSET) continue
            if (combined[i + k] != HDR10_PLUS_PATTERN_FIXED[k]) {
                allEq = false
                break
            }
        }
        if (allEq) {
            match = true
            break
        }
        i++
    }
    // Nine bytes are carried over, one short of a full pattern, so a match that ends in the next
    // chunk is still seen without re-reporting one already fully inside this window.
    val newTailLen = minOf(HDR10_PLUS_PATTERN_LEN - 1, total)
    System.arraycopy(combined, total - newTailLen, tail, 0, newTailLen)
    return match to newTailLen
}

/**
 * Returns true if any blob contains either box type anywhere; the box structure is not parsed, so
 * a coincidental byte match also counts.
 */
private fun hasDolbyVisionConfigBox(initializationData: List<ByteArray>): Boolean {
    for (init in initializationData) {
        if (indexOfBytes(init, DV_CONFIG_BOX_DVCC) >= 0) return true
        if (indexOfBytes(init, DV_CONFIG_BOX_DVVC) >= 0) return true
    }
    return false
}

/**
 * Only the six-byte signature is searched, without the NAL header or wildcard used by
 * scanHdr10PlusInChunk.
 */
private fun hasHdr10PlusSei(initializationData: List<ByteArray>): Boolean {
    for (init in initializationData) {
        if (indexOfBytes(init, HDR10_PLUS_SEI_SIGNATURE) >= 0) return true
    }
    return false
}

/**
 * Classify audio codec từ mime + label / channel info.
 *
 * Với mime DTS thường: nếu label chứa "dts-hd" / "dts hd" / "master audio" hoặc
 * channelCount > 6 → DTSHD, ngược lại DTS.
 *
 * Pass [label] (Format.label) hoặc [channelCount] để classifier sub-format chính xác.
 */
fun classifyAudioCodec(mime: String?, label: String? = null, channelCount: Int = -1): AudioCodec {
    // A null MIME yields OTHER, and the tests run in order with the first match winning.
    if (mime == null) return AudioCodec.OTHER
    return when {
        // E-AC-3 is tested before AC-3 because "audio/eac3" also contains "ac3".
        mime.contains("eac3", ignoreCase = true) || mime.contains("ec-3", ignoreCase = true) -> AudioCodec.EAC3
        mime.contains("ac3", ignoreCase = true) || mime.contains("ac-3", ignoreCase = true) -> AudioCodec.AC3
        // Explicit DTS-HD or DTS-UHD MIMEs are tested before the plain "dts" test, which would
        // match them too.
        mime.contains("dts.hd", ignoreCase = true) ||
        mime.contains("dts-hd", ignoreCase = true) ||
        mime.contains("dtshd", ignoreCase = true) ||
        mime.contains("dts.uhd", ignoreCase = true) ||
        mime.contains("dts-uhd", ignoreCase = true) -> AudioCodec.DTSHD
        mime.contains("dts", ignoreCase = true) -> {
            val labelLower = label?.lowercase(Locale.ROOT)
            val isHd = labelLower?.contains("dts-hd") == true ||
                labelLower?.contains("dts hd") == true ||
                labelLower?.contains("master audio") == true
            // For example, channelCount 8 gives DTSHD and 6 gives DTS; the default of -1 never
            // triggers DTSHD, so the label then decides.
            if (isHd || channelCount > 6) AudioCodec.DTSHD else AudioCodec.DTS
        }
        mime.contains("true-hd", ignoreCase = true) || mime.contains("truehd", ignoreCase = true) -> AudioCodec.TRUEHD
        mime.contains("opus", ignoreCase = true) -> AudioCodec.OPUS
        // AAC is tested before the broad "mpeg" test, so "audio/mp4a-latm" is AAC while
        // "audio/mpeg" falls through to MP3.
        mime.contains("aac", ignoreCase = true) || mime.contains("mp4a", ignoreCase = true) -> AudioCodec.AAC
        mime.contains("mpeg", ignoreCase = true) || mime.contains("mp3", ignoreCase = true) -> AudioCodec.MP3
        else -> AudioCodec.OTHER
    }
}

fun classifyIsAtmos(mime: String?, codecs: String?, label: String? = null): Boolean {
    if (mime == null) return false
    val mimeLower = mime.lowercase(Locale.ROOT)
    // E-AC-3 counts as Atmos when "joc" appears in the MIME (as in "audio/eac3-joc") or in the
    // codecs string.
    if (mimeLower.contains("eac3") || mimeLower.contains("ec-3")) {
        if (mimeLower.contains("joc")) return true
        if (codecs?.contains("joc", true) == true) return true
    }
    if ((mimeLower.contains("true-hd") || mimeLower.contains("truehd"))) {
        val codecsLower = codecs?.lowercase(Locale.ROOT)
        if (codecsLower != null && (codecsLower.contains("atmos") || codecsLower.contains("mlp_atmos") || codecsLower.contains("ec+3"))) {
            return true
        }
    }
    // The label fallback applies only to E-AC-3 or TrueHD MIMEs; "Atmos" in the label of any other
    // codec is ignored.
    if ((mimeLower.contains("eac3") || mimeLower.contains("ec-3") || mimeLower.contains("true-hd") || mimeLower.contains("truehd")) &&
        label?.contains("atmos", ignoreCase = true) == true
    ) {
        return true
    }
    return false
}

fun classifyIsDtsX(mime: String?, codecs: String?, label: String? = null): Boolean {
    if (mime == null) return false
    // A DTS-UHD MIME alone is treated as DTS:X, regardless of codecs or label.
    if (mime.contains("dts.uhd", ignoreCase = true) || mime.contains("dts-uhd", ignoreCase = true)) return true
    if ((mime.contains("dts.hd", ignoreCase = true) || mime.contains("dts-hd", ignoreCase = true) || mime.contains("dtshd", ignoreCase = true))) {
        val codecsLower = codecs?.lowercase(Locale.ROOT)
        if (codecsLower != null && (codecsLower.contains("dtsx") || codecsLower.contains("dts:x") || codecsLower.contains("dts-x"))) {
            return true
        }
    }
    // A "vnd.dts" MIME, including the HD variants, can also be flagged from a label such as "DTS:X
    // 7.1".
    if (mime.contains("vnd.dts", ignoreCase = true) && label != null) {
        val labelLower = label.lowercase(Locale.ROOT)
        if (labelLower.contains("dts:x") || labelLower.contains("dts-x") || labelLower.contains("dtsx")) return true
    }
    return false
}

/**
 * Brute-force search that returns the first offset where needle occurs; an empty needle or a
 * haystack shorter than the needle returns -1.
 */
private fun indexOfBytes(haystack: ByteArray, needle: ByteArray): Int {
    if (needle.isEmpty() || haystack.size < needle.size) return -1
    val end = haystack.size - needle.size
    outer@ for (i in 0..end) {
        // The labeled continue abandons the current start offset at the first mismatching byte.
        for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}
