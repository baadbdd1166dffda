/*
 * Runs a background queue that opens each non-SMB media URL in a temporary ExoPlayer and saves the
 * video, audio and text tracks it reports to the database. enqueueTrackExtraction sends requests
 * into a shared channel. One coroutine, started when the repository is built, drains that channel
 * and handles one request at a time. For each request a player is built and prepared on the main
 * thread. The IO coroutine then waits up to 45 seconds on a deferred that the player callbacks
 * complete, and replaces the item's stored tracks. extractTracks turns the player's track groups
 * into rows and cleans audio and text labels.
 */
package com.welsaza.tv.data

import android.content.Context
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.PlaybackException
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.welsaza.tv.data.db.MediaTrack
import com.welsaza.tv.data.db.MediaTrackDao
import com.welsaza.tv.data.db.TrackKind
import com.welsaza.tv.data.db.TrackSource
import com.welsaza.tv.data.model.TrackExtractionRequest
import com.welsaza.tv.di.ApplicationScope
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

@Singleton
class MediaTrackRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val mediaTrackDao: MediaTrackDao,
    @param:ApplicationScope private val applicationScope: CoroutineScope,
    private val trackExtractionChannel: Channel<TrackExtractionRequest>,
    private val smbRepo: SmbRepo,
) {

    private companion object {
        const val TAG = "MediaTrackRepository"
        /**
         * Upper bound on the wait for track callbacks. When it runs out, withTimeout throws, and
         * the catch block turns that into a failure that leaves the stored tracks untouched.
         */
        private const val TRACK_EXTRACTION_TIMEOUT_MS = 45000L
    }

    init {
        // The consumer starts as soon as the singleton exists, so requests sent before any other
        // call are still picked up.
        startListening()
    }

    fun enqueueTrackExtraction(mediaItemId: String, mediaUrl: String, videoTitle: String?) {
        if (mediaUrl.startsWith("smb://", ignoreCase = true)) {
            Log.d(TAG, "Skipping track extraction for SMB URL to avoid playback stalls. mediaItemId=$mediaItemId")
            return
        }
        // Sending happens in a launched coroutine, so the caller returns at once even if send has
        // to wait for room in the channel.
        applicationScope.launch {
            Log.d(TAG, "Enqueuing track extraction for: $mediaItemId")
            trackExtractionChannel.send(TrackExtractionRequest(mediaItemId, mediaUrl, videoTitle))
        }
    }

    private fun startListening() {
        applicationScope.launch {
            // The loop ends only when the channel is closed. Each request is awaited in full
            // before the next is taken, so this loop has at most one extraction player alive at a
            // time.
            for (request in trackExtractionChannel) {
                Log.d(TAG, "Dequeued track extraction request for: ${request.mediaItemId}")
                updateTracksForMediaItem(request.mediaItemId, request.mediaUrl, request.videoTitle)
            }
        }
    }

    private suspend fun updateTracksForMediaItem(
        mediaItemId: String,
        mediaUrl: String,
        videoTitle: String?,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        Log.d(TAG, "Attempting to update tracks for media item: $mediaItemId")
        // This repeats the enqueue check, so an SMB request that reaches the channel another way
        // still returns success without touching the database.
        if (mediaUrl.startsWith("smb://", ignoreCase = true)) {
            Log.d(TAG, "Skipping track extraction (defensive) for SMB URL to avoid playback stalls. mediaItemId=$mediaItemId")
            return@withContext Result.success(Unit)
        }
        // The player is declared outside the try so the finally block can release it. It stays
        // null if building failed.
        var player: ExoPlayer? = null
        try {
            // Links the main-thread listener callbacks to this suspended IO coroutine. Only the
            // first complete or completeExceptionally takes effect, and later calls are ignored.
            val deferredTracks = CompletableDeferred<List<MediaTrack>>()

            // The player is built and prepared on Main, so its callbacks and the release in
            // finally both run on that thread.
            withContext(Dispatchers.Main) {
                Log.d(TAG, "Creating temporary ExoPlayer for track extraction. URL: $mediaUrl")
                val mediaSourceFactory = DefaultMediaSourceFactory(context)
                if (mediaUrl.startsWith("smb://")) {
                    Log.d(TAG, "Using SmbDataSourceFactory for track extraction.")
                    mediaSourceFactory.setDataSourceFactory(smbRepo.smbDataSourceFactory())
                }

                val renderersFactory = DefaultRenderersFactory(context).apply {
                    setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                    setEnableDecoderFallback(true)
                }

                player = ExoPlayer.Builder(context, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .build().apply {
                        setMediaItem(MediaItem.fromUri(mediaUrl))
                        addListener(object : Player.Listener {
                            // Both onTracksChanged and the READY state can deliver tracks. This
                            // flag makes sure only the first non-empty list is used.
                            private var tracksProcessed = false

                            override fun onTracksChanged(tracks: Tracks) {
                                if (tracksProcessed) return
                                val extractedTracks = extractTracks(tracks, mediaItemId, videoTitle)
                                // An empty result leaves the deferred pending, so a later callback
                                // can still supply tracks.
                                if (extractedTracks.isNotEmpty()) {
                                    tracksProcessed = true
                                    Log.d(TAG, "onTracksChanged: Tracks found, completing deferred task.")
                                    deferredTracks.complete(extractedTracks)
                                }
                            }

                            override fun onPlayerError(error: PlaybackException) {
                                val message = "Player error during track detection: ${error.message}"
                                Log.e(TAG, message, error)
                                // This makes await throw the PlaybackException. The catch below
                                // then reports it as a failure, and the stored tracks stay as they
                                // were.
                                deferredTracks.completeExceptionally(error)
                            }

                            override fun onPlaybackStateChanged(playbackState: Int) {
                                Log.d(TAG, "Playback state changed: $playbackState")
                                // Covers the case where tracks were already known when READY
                                // arrived but no usable onTracksChanged came first.
                                if (playbackState == Player.STATE_READY && !tracksProcessed) {
                                    val extractedTracks = extractTracks(currentTracks, mediaItemId, videoTitle)
                                    if (extractedTracks.isNotEmpty()) {
                                        tracksProcessed = true
                                        deferredTracks.complete(extractedTracks)
                                    }
                                }
                                // If playback ends with nothing found, the result is an empty
                                // list. The item's old tracks are then deleted and none are
                                // written, so the item ends up with zero rows.
                                if (playbackState == Player.STATE_ENDED && deferredTracks.isActive) {
                                    Log.w(TAG, "Player reached ENDED state before tracks were resolved. Completing with empty list.")
                                    deferredTracks.complete(emptyList())
                                }
                            }
                        })
                        Log.d(TAG, "Preparing player...")
                        prepare()
                    }
            }

            Log.d(TAG, "Waiting for track detection...")
            // A timeout, a player error or cancellation all leave this line by throwing, so the
            // delete and upsert below run only when a list was actually received.
            val newTracks = withTimeout(TRACK_EXTRACTION_TIMEOUT_MS) { deferredTracks.await() }
            Log.d(TAG, "Successfully awaited ${newTracks.size} tracks from player listener.")

            Log.d(TAG, "Deleting old tracks and upserting new ones for $mediaItemId.")
            // Deleting first means tracks no longer in the file do not linger. The delete and the
            // upsert are two separate calls here.
            mediaTrackDao.deleteTracksForMediaItem(mediaItemId)
            mediaTrackDao.upsert(newTracks)

            Log.i(TAG, "Successfully updated ${newTracks.size} tracks for media item: $mediaItemId")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update tracks for media item: $mediaItemId", e)
            Result.failure(e)
        } finally {
            // Runs after success, failure and timeout alike, so the temporary player is always
            // released on the thread it was built on.
            withContext(Dispatchers.Main) {
                Log.d(TAG, "Releasing player instance.")
                player?.release()
            }
        }
    }

    /**
     * groupIndex counts every group, including skipped types, so stored indices match positions in
     * tracks.groups. For example, groups [video, image, audio] give the audio track groupIndex 2.
     */
    private fun extractTracks(tracks: Tracks, mediaItemId: String, videoTitle: String?): List<MediaTrack> {
        Log.d(TAG, "Extracting tracks from player's Tracks object for $mediaItemId.")
        val extracted = mutableListOf<MediaTrack>()
        tracks.groups.forEachIndexed { groupIndex, group ->
            val trackKind = when (group.type) {
                C.TRACK_TYPE_VIDEO -> TrackKind.VIDEO
                C.TRACK_TYPE_AUDIO -> TrackKind.AUDIO
                C.TRACK_TYPE_TEXT -> TrackKind.TEXT
                else -> null
            }

            if (trackKind != null) {
                for (trackIndex in 0 until group.length) {
                    val format = group.getTrackFormat(trackIndex)
                    val rawLabel = format.label
                    val finalLabel = when {
                        // A video track takes the video title when it is not blank. Otherwise it
                        // falls through to its raw label.
                        trackKind == TrackKind.VIDEO && !videoTitle.isNullOrBlank() -> videoTitle
                        // Strip bracketed tags and codec names; generic labels become null
                        (trackKind == TrackKind.AUDIO || trackKind == TrackKind.TEXT) && rawLabel != null -> {
                            // Worked example: "[Eng] English AC3 5.1" becomes " English  5.1"
                            // after the tag and codec removals. Trimming gives "English  5.1", and
                            // collapsing spaces gives "English 5.1".
                            var cleanLabel = rawLabel.replace(Regex("\\[.*?\\]"), "")
                            cleanLabel = cleanLabel.replace(Regex("\\b(AC3|E-AC3|EAC3|DTS|AAC|mp4a\\.\\d+\\.\\d+|TrueHD|Atmos)\\b", RegexOption.IGNORE_CASE), "")
                            // Quotes are removed only when the string at this point both starts
                            // and ends with one.
                            cleanLabel = cleanLabel.removeSurrounding("\"").trim()
                            cleanLabel = cleanLabel.replace(Regex("\\s+"), " ")
                            // Generic names and labels left empty by cleaning become null, so a
                            // "[Main] AAC" label is stored as null.
                            if (cleanLabel.equals("Regular", ignoreCase = true) || cleanLabel.equals("Full", ignoreCase = true) || cleanLabel.equals("Default", ignoreCase = true) || cleanLabel.isBlank()) {
                                null
                            } else {
                                cleanLabel
                            }
                        }
                        else -> rawLabel
                    }

                    Log.v(TAG, "Found track: Group=$groupIndex, Index=$trackIndex, Kind=$trackKind, Lang=${format.language}, Label=$finalLabel, Mime=${format.sampleMimeType}")
                    // The default and forced flags are read as single bits of the format's
                    // selection flags. Every row is marked as embedded.
                    extracted.add(MediaTrack(
                        mediaItemId = mediaItemId,
                        groupIndex = groupIndex,
                        trackIndex = trackIndex,
                        kind = trackKind,
                        language = format.language,
                        label = finalLabel,
                        mimeType = format.sampleMimeType,
                        isDefault = (format.selectionFlags and C.SELECTION_FLAG_DEFAULT) != 0,
                        isForced = (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0,
                        source = TrackSource.EMBEDDED
                    ))
                }
            }
        }
        Log.d(TAG, "Extraction complete. Found ${extracted.size} video/audio/text tracks.")
        return extracted
    }
}
