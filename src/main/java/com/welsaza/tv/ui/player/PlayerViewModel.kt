package com.welsaza.tv.ui.player

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import com.welsaza.tv.data.AudioPassthroughMode
import com.welsaza.tv.data.AutoFrameRateMode
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.db.entities.VideoHdrType
import com.welsaza.tv.data.db.entities.markUnavailable
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.model.EpisodeSegments
import com.welsaza.tv.data.model.OsSubtitleAttributes
import com.welsaza.tv.data.model.OsSubtitleFile
import com.welsaza.tv.data.model.OsSubtitleItem
import com.welsaza.tv.data.model.SubtitleStyle
import com.welsaza.tv.data.repository.IntroDbRepository
import com.welsaza.tv.data.repository.MediaTrackRepository
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.sync.HomeChannelsManager
import com.welsaza.tv.di.ApplicationScope
import com.welsaza.tv.source.alldebrid.AlldebridRepo
import com.welsaza.tv.source.dropbox.DropboxRepo
import com.welsaza.tv.source.googledrive.GoogleDriveRepo
import com.welsaza.tv.source.opensubtitles.OpenSubtitlesRepo
import com.welsaza.tv.source.premiumize.PremiumizeRepo
import com.welsaza.tv.source.realdebrid.RealdebridRepo
import com.welsaza.tv.source.smb.SmbDataSourceFactory
import com.welsaza.tv.source.smb.SmbRepo
import com.welsaza.tv.source.torbox.TorboxRepo
import com.welsaza.tv.source.trakt.TraktScrobbleAction
import com.welsaza.tv.source.trakt.TraktScrobbler
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

@HiltViewModel
class PlayerViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    @ApplicationContext private val context: Context,
    internal val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    internal val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val mediaUserStateDao: MediaUserStateDao,
    private val mediaTrackDao: MediaTrackV2Dao,
    private val userSettingsDao: UserSettingsDao,
    private val mediaTrackRepository: MediaTrackRepository,
    private val userRepository: UserRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    internal val introDbRepository: IntroDbRepository,
    internal val tmdbRepository: TmdbRepository,
    private val dropboxRepo: DropboxRepo,
    private val realdebridRepo: RealdebridRepo,
    private val torboxRepo: TorboxRepo,
    private val alldebridRepo: AlldebridRepo,
    private val premiumizeRepo: PremiumizeRepo,
    private val googleDriveRepo: GoogleDriveRepo,
    private val smbRepo: SmbRepo,
    internal val openSubtitlesRepo: OpenSubtitlesRepo,
    private val homeChannelsManager: HomeChannelsManager,
    private val traktScrobbler: TraktScrobbler,
    @ApplicationScope private val applicationScope: CoroutineScope,
    /** Streaming OkHttpClient — backs the HTTP data sources and is evicted after a long pause. */
    @Named("StreamingOkHttpClient") private val streamingOkHttpClient: OkHttpClient,
    /** Shared SimpleCache instance used by the cached HTTP data source. */
    private val mediaCache: SimpleCache,
) : ViewModel() {

    companion object {
        private const val TAG = "PlayerViewModel"
        /**
         * Synthetic group-index base for OpenSubtitles-sourced tracks, kept
         * well above embedded/DB-track group indices (0..N) so they don't collide.
         */
        const val OS_GROUP_INDEX_BASE = 2000
    }

    /** Exposes the SMB data source factory to the player layer. */
    fun smbDataSourceFactory(): SmbDataSourceFactory = smbRepo.smbDataSourceFactory()

    /**
     * Evicts all pooled HTTP streaming connections so the next request opens a
     * fresh connection. Intended for use after a long pause.
     */
    fun evictStreamingConnectionPool() {
        // Runs off the main thread because evicting closes sockets.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Closes the idle pooled sockets, so the next request opens a new connection.
                streamingOkHttpClient.connectionPool.evictAll()
                android.util.Log.i(TAG, "Evicted streaming OkHttp connection pool after long pause")
            } catch (e: Exception) {
                android.util.Log.w(TAG, "Failed to evict streaming OkHttp pool: ${e.message}")
            }
        }
    }

    /**
     * Builds an OkHttp-based HTTP data-source factory that reuses the streaming
     * client's connection pool, optionally attaches a [TransferListener], and
     * wraps the result in a [DefaultDataSource] so non-HTTP URIs still work.
     *
     * @param transferListener optional Media3 [TransferListener]; pass null for
     *        callers that don't need transfer stats.
     * @param bypassCache when true, reads from the HTTP source directly and skips
     *        the media cache. Use for sources whose URLs are short-lived, where
     *        caching against the URL accomplishes nothing.
     */
    @androidx.annotation.OptIn(androidx.media3.common.util.UnstableApi::class)
    fun httpDataSourceFactory(
        transferListener: androidx.media3.datasource.TransferListener? = null,
        bypassCache: Boolean = false,
    ): DefaultDataSource.Factory {
        val httpFactory = OkHttpDataSource.Factory(streamingOkHttpClient).apply {
            if (transferListener != null) setTransferListener(transferListener)
        }
        if (bypassCache) {
            // The transfer listener stays attached when the cache is bypassed.
            return DefaultDataSource.Factory(context, httpFactory)
        }
        // With FLAG_IGNORE_CACHE_ON_ERROR, a cache error switches the read to the HTTP source
        // instead of failing playback.
        val cacheFactory = CacheDataSource.Factory()
            .setCache(mediaCache)
            .setUpstreamDataSourceFactory(httpFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        // DefaultDataSource sends http(s) URIs to the given factory and still handles file,
        // content and asset URIs itself.
        return DefaultDataSource.Factory(context, cacheFactory)
    }
    // -----------------------------------------------------------------------
    // Misc helpers
    // -----------------------------------------------------------------------

    /**
     * The navigation argument as a Long, or -1 when absent.
     */
    val mediaItemId: Long = savedStateHandle.get<Long>("mediaItemId") ?: -1L

    // -----------------------------------------------------------------------
    // Active-user flow
    // -----------------------------------------------------------------------

    private val sessionUserId = viewModelScope.async(Dispatchers.IO) {
        // Only the first emission is used. With no active user, a default admin is initialised and
        // its id becomes the session user.
        userPreferencesRepository.getActiveUserId.first() ?: run {
            userRepository.initializeDefaultAdminIfNeeded()
        }
    }

    /**
     * The init collector keeps this flow subscribed for the ViewModel's lifetime, so the `.value`
     * reads in the playback and scrobble methods see current data once loaded.
     */
    val mediaDetails: StateFlow<LogicalMediaItem?> =
        (if (mediaItemId != -1L) {
            userPreferencesRepository.getActiveUserId.flatMapLatest { currentUserId ->
                if (currentUserId != null) {
                    mediaItemDao.observeMediaItemWithDetails(mediaItemId, currentUserId)
                } else {
                    // With no active user the item is observed without per-user state.
                    mediaItemDao.observeMediaItemWithDetails(mediaItemId)
                }
            }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
        } else {
            MutableStateFlow(null)
        })

    val showTitle: StateFlow<String?> = mediaDetails.map { details ->
        details?.metadata?.title
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Observable logo URL
    val logoUrl: StateFlow<String?> = mediaDetails.map { details ->
        details?.metadata?.let { it.localLogoPath ?: it.remoteLogoUrl }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val seasonNumber: StateFlow<Int?> = mediaDetails.map { details ->
        details?.item?.seasonNumber
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val episodeNumber: StateFlow<Int?> = mediaDetails.map { details ->
        details?.item?.episodeNumber
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val episodeTitle: StateFlow<String?> = mediaDetails.map { details ->
        details?.metadata?.title
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val mediaType: StateFlow<MediaItemType?> = mediaDetails.map { details ->
        details?.item?.type
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** The saved resume position (null while still loading, 0 = start from beginning). */
    val resumePositionMs: StateFlow<Long?> = mediaDetails.map { details ->
        details?.userState?.resumePositionMs
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Total duration in milliseconds from last playback session (null while loading). */
    val durationMs: StateFlow<Long?> = mediaDetails.map { details ->
        details?.userState?.durationMs
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Whether subtitles were enabled when this item was last played. */
    val subtitlesEnabled: StateFlow<Boolean> = mediaDetails.map { details ->
        details?.userState?.subtitlesEnabled == true
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // -----------------------------------------------------------------------
    // Auto-play next episode
    // -----------------------------------------------------------------------

    /**
     * The episode following the current one in the series, or null for movies /
     * the last episode. Null while loading as well.
     */
    val nextEpisode: StateFlow<com.welsaza.tv.data.db.models.LogicalMediaItem?> =
        mediaDetails.flatMapLatest { details ->
            val episode = details
                ?: return@flatMapLatest kotlinx.coroutines.flow.flowOf(null)
            if (episode.item.type != com.welsaza.tv.data.db.entities.MediaItemType.EPISODE ||
                episode.item.parentId == null ||
                episode.item.seasonNumber == null ||
                episode.item.episodeNumber == null) {
                return@flatMapLatest kotlinx.coroutines.flow.flowOf(null)
            }
            // The next episode is the entry after the current one, in the order the DAO returns
            // them. If the current episode is not in that list, the result is null. Without user
            // state, "" is passed as the user id.
            mediaItemDao.observeTvShowEpisodes(episode.item.parentId, episode.userState?.userId ?: "")
                .map { episodes ->
                    val currentIdx = episodes.indexOfFirst { it.item.id == episode.item.id }
                    if (currentIdx < 0) null else episodes.getOrNull(currentIdx + 1)
                }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Emitted when the user chooses to play the next episode. Fires with the
     * next episode's item ID and its resolved play-url.
     */
    private val _playNextEpisodeAction =
        kotlinx.coroutines.flow.MutableSharedFlow<Pair<Long, String>>()
    val playNextEpisodeAction =
        _playNextEpisodeAction.asSharedFlow()

    /**
     * Emitted when the player needs to surface a short user-facing notice
     * (e.g. "this is no longer available").
     */
    internal val _userMessage = kotlinx.coroutines.flow.MutableSharedFlow<String>()
    val userMessage = _userMessage.asSharedFlow()

    val availableTracks: Flow<List<MediaTrackV2>> =
        if (mediaItemId != -1L) {
            mediaTrackDao.observeTracksForMediaItem(mediaItemId)
        } else {
            flowOf(emptyList())
        }

    val audioPassthroughMode = userPreferencesRepository.getAudioPassthroughMode
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            AudioPassthroughMode.AUTO
        )

    val autoFrameRateMode = userPreferencesRepository.getAutoFrameRateMode
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            AutoFrameRateMode.AUTO
        )

    private val _liveVideoFrameRate = MutableStateFlow<Float?>(null)
    /**
     * A frame rate reported live by the player wins. Otherwise the first stored video track's rate
     * is used.
     */
    val videoFrameRate: StateFlow<Float?> = combine(_liveVideoFrameRate, availableTracks) {live, tracks ->
        live ?: tracks.firstOrNull { t -> t.kind == TrackKind.VIDEO }?.videoFrameRate
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Publishes the frame rate reported by the player and, if the stored video
     * track of the playing file has none yet, persists it.
     */
    fun onVideoFormatChanged(frameRate: Float?, rawUrl: String? = null) {
        // A null clears the live value, so videoFrameRate falls back to the stored track rate.
        _liveVideoFrameRate.value = frameRate
        if (frameRate != null && mediaItemId != -1L) {
            viewModelScope.launch(Dispatchers.IO) {
                val files = mediaFileDao.getFilesByItemId(mediaItemId)
                // Matches the playing file by path. Without rawUrl, the item's first file is
                // assumed.
                val file = if (rawUrl != null) {
                    files.firstOrNull { it.path == rawUrl }
                } else {
                    files.firstOrNull()
                } ?: return@launch
                val videoTrack = mediaTrackDao.getTracksForFileOnce(file.id)
                    .firstOrNull { it.kind == TrackKind.VIDEO } ?: return@launch
                // A rate that is already stored is never overwritten.
                if (videoTrack.videoFrameRate != null) return@launch
                mediaTrackDao.update(videoTrack.copy(videoFrameRate = frameRate))
                Log.d(TAG, "PlayerViewModel: persisted live frame rate ${frameRate}fps for file ${file.id}")
            }
        }
    }

    /**
     * Passes the audio format reported by the player to the track repository so
     * it can correct the stored audio track flags of the playing file.
     */
    fun onAudioFormatChanged(mime: String?, codecs: String?, rawUrl: String? = null) {
        if (mediaItemId == -1L) return
        // With neither value known there is nothing for the repository to check.
        if (mime == null && codecs == null) return
        viewModelScope.launch(Dispatchers.IO) {
            val files = mediaFileDao.getFilesByItemId(mediaItemId)
            val file = if (rawUrl != null) {
                files.firstOrNull { it.path == rawUrl }
            } else {
                files.firstOrNull()
            } ?: return@launch
            try {
                mediaTrackRepository.upgradeAudioObjectFlagsIfNeeded(file.id, mime, codecs)
            } catch (e: Exception) {
                Log.w(TAG, "upgradeAudioObjectFlagsIfNeeded failed for file ${file.id}: ${e.message}")
            }
        }
    }

    // -----------------------------------------------------------------------
    // User Settings for UI options
    // -----------------------------------------------------------------------

    /** Currently active user's settings, resolved from the active user ID. */
    private val currentUserSettings: Flow<UserSettings?> = userPreferencesRepository
        .getActiveUserId
        .flatMapLatest { currentUserId ->
            if (currentUserId != null) {
                // With no active user, the current settings row is used instead of a per-user one.
                userSettingsDao.observeSettings(currentUserId)
            } else {
                userSettingsDao.getCurrentSettings()
            }
        }

    val displayPlayerStats = currentUserSettings.map { it?.displayPlayerStats == true }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), false
    )

    val videoHdrType = availableTracks.map { tracks ->
        tracks.firstOrNull { it.kind == TrackKind.VIDEO }?.videoHdrType
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val autoSkipSegments = currentUserSettings.map { it?.autoSkipSegments == true }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), false
    )

    val autoPlayNext = currentUserSettings.map { it?.autoPlayNext == true }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), false
    )

    // -----------------------------------------------------------------------
    // Subtitle preferences from UserSettings
    // -----------------------------------------------------------------------

    /** ISO 639-1 preferred subtitle language (e.g. "en"), or null to use per-item saved key. */
    val preferredSubtitleLanguage: StateFlow<String?> = currentUserSettings.map { settings ->
        settings?.preferredSubtitleLanguage?.takeIf { it.isNotBlank() }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** ISO 639-1 preferred audio language (e.g. "en"), or null to use ExoPlayer's default. */
    val preferredAudioLanguage: StateFlow<String?> = currentUserSettings.map { settings ->
        settings?.preferredAudioLanguage?.takeIf { it.isNotBlank() }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Whether subtitles should auto-enable at playback start.
     * Derived directly from preferredSubtitleLanguage:
     *  - explicit language preference set → subtitles enabled by default
     *  - "off" or null → subtitles hidden by default
     */
    val subtitlesEnabledByDefault: StateFlow<Boolean> = currentUserSettings.map { settings ->
        val userPref = settings?.preferredSubtitleLanguage
        // "off" counts as no preference, the same as blank or null.
        !userPref.isNullOrBlank() && userPref != "off"
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // -----------------------------------------------------------------------
    // OpenSubtitles
    // -----------------------------------------------------------------------

    /**
     * OpenSubtitles results as [SubtitleTrack] entries for the subtitle picker.
     * Lookups by fileId use [_openSubtitlesItems].
     */
    internal val _openSubtitlesTracks = kotlinx.coroutines.flow.MutableStateFlow<List<SubtitleTrack>>(emptyList())
    val openSubtitlesTracks = _openSubtitlesTracks.asStateFlow()

    /**
     * Rich OS item list — the source of truth for which fileIds correspond to
     * which selections.
     */
    private val _openSubtitlesItems = kotlinx.coroutines.flow.MutableStateFlow<List<OsSubtitleItem>>(emptyList())

    private val _isLoadingSubtitles = kotlinx.coroutines.flow.MutableStateFlow(false)
    /** True while we're querying OpenSubtitles — lets the UI show a spinner. */
    val isLoadingSubtitles = _isLoadingSubtitles.asStateFlow()

    private val _subtitleSearchError = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    /**
     * Last error message from a subtitle search attempt, or null if the last
     * search succeeded (or none has run).
     */
    val subtitleSearchError = _subtitleSearchError.asStateFlow()

    // -----------------------------------------------------------------------
    // Subtitle style
    // -----------------------------------------------------------------------

    val subtitleStyle = SubtitleStyleFlow(userPreferencesRepository.getSubtitleStyle)
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            SubtitleStyle()
        )

    // -----------------------------------------------------------------------
    // Dolby Vision logic
    // -----------------------------------------------------------------------


    val disableDolbyVisionProfile7 = userPreferencesRepository.getDisableDolbyVisionProfile7
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * With the Dolby Vision profile 7 toggle on, DV is reported as HDR10. All other types pass
     * through unchanged.
     */
    val effectiveVideoHdrType: StateFlow<VideoHdrType?> = kotlinx.coroutines.flow.combine(
        videoHdrType, disableDolbyVisionProfile7
    ) { hdrType, disableDvToggle ->
        if (hdrType == VideoHdrType.DOLBY_VISION && disableDvToggle) {
            // When disabled, fall back to the base layer format
            VideoHdrType.HDR10
        } else {
            hdrType
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // -----------------------------------------------------------------------
    // IntroDB segments (intro / recap / credits / preview markers)
    // -----------------------------------------------------------------------

    internal val _episodeSegments = MutableStateFlow<EpisodeSegments?>(null)
    val episodeSegments = _episodeSegments.asStateFlow()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // collectLatest cancels a segment lookup still running for a previous item when the
            // item changes.
            mediaDetails.collectLatest { logicalMediaItem ->
                loadEpisodeSegments(logicalMediaItem, this@PlayerViewModel)
            }
        }
    }

    fun onSkipSegment(exoPlayer: ExoPlayer, endMs: Long) {
        exoPlayer.seekTo(endMs)
    }

    /**
     * Extracts and stores the tracks of the playing file when none are stored yet.
     */
    fun ensureTracksExtracted(rawUrl: String, resolvedUrl: String) {
        if (mediaItemId == -1L) return
        viewModelScope.launch(Dispatchers.IO) {
            val file = mediaFileDao.getFilesByItemId(mediaItemId)
                .firstOrNull { it.path == rawUrl } ?: return@launch
            // Extraction runs only when the file has no stored tracks. A file whose path does not
            // match rawUrl is skipped.
            if (mediaTrackDao.getTracksForFileOnce(file.id).isNotEmpty()) return@launch
            Log.d(TAG, "PlayerViewModel: no tracks for file ${file.id}, extracting on-demand")
            mediaTrackRepository.extractAndSaveTracks(file.id, resolvedUrl)
        }
    }

    // -----------------------------------------------------------------------
    // Auto-resolve the playable media file for raw stream URLs (Real-Debrid, Dropbox, etc.)
    // -----------------------------------------------------------------------

    /**
     * Converts a raw media file path (e.g. a Dropbox API path or a debrid link)
     * into a playable HTTP/HTTPS streaming URL string.
     *
     * When a debrid provider no longer returns a URL, the current file is
     * marked unavailable in the DB and the user is notified.
     */
    suspend fun resolvePlaybackUrl(rawUrl: String): String? = withContext(Dispatchers.IO) {
        val allFiles = mediaFileDao.getFilesByItemId(mediaItemId)
        // A URL that is none of the item's file paths was resolved by the caller (details, next episode).
        if (allFiles.isNotEmpty() && allFiles.none { it.path == rawUrl }) return@withContext rawUrl
        // Prefers the row whose path matches rawUrl, then the item's first file.
        val currentFileEntity = allFiles.firstOrNull { it.path == rawUrl } ?: allFiles.firstOrNull()
        // With no file row at all, the URL is resolved as a Dropbox path.
        val source = currentFileEntity?.source ?: MediaSource.DROPBOX

        suspend fun markCurrentUnavailable() {
            val cur = currentFileEntity ?: return
            // Written only when the file is currently available, so repeated failures do not
            // rewrite the row.
            if (cur.isAvailable) {
                mediaFileDao.update(cur.markUnavailable())
                Log.w(TAG, "Marked file ${cur.id} at $rawUrl as unavailable (fileDisabled)")
            }
        }

        when (source) {
            MediaSource.DROPBOX -> {
                // Dropbox errors yield null without marking the file unavailable or notifying the
                // user.
                try {
                    dropboxRepo.getTemporaryLink(rawUrl)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            MediaSource.REALDEBRID -> {
                // The debrid sources treat a null link as a removed file: they mark it
                // unavailable, notify the user and return null.
                realdebridRepo.getStreamingUrl(rawUrl) ?: run {
                    markCurrentUnavailable()
                    _userMessage.emit("This file is no longer available on Real-Debrid. Please update onboarding if multiple files are affected.")
                    null
                }
            }
            MediaSource.ALLDEBRID -> {
                alldebridRepo.getStreamingUrl(rawUrl) ?: run {
                    markCurrentUnavailable()
                    _userMessage.emit("This file is no longer available on AllDebrid. Please update onboarding if multiple files are affected.")
                    null
                }
            }
            MediaSource.TORBOX -> {
                torboxRepo.getStreamingUrl(rawUrl) ?: run {
                    markCurrentUnavailable()
                    _userMessage.emit("This file is no longer available on TorBox. Please update onboarding if multiple files are affected.")
                    null
                }
            }
            MediaSource.PREMIUMIZE -> {
                premiumizeRepo.getStreamingUrl(rawUrl) ?: run {
                    markCurrentUnavailable()
                    _userMessage.emit("This file is no longer available on Premiumize. Please update onboarding if multiple files are affected.")
                    null
                }
            }
            MediaSource.GOOGLE_DRIVE -> {
                // A null from Google Drive is returned as-is, with no marking or message.
                googleDriveRepo.getStreamingUrl(rawUrl)
            }
            MediaSource.SMB -> {
                // Play the URI directly via ExoPlayer
                rawUrl
            }
            else -> rawUrl
        }
    }

    /**
     * Returns true for sources whose playback URL is a short-lived locator that
     * should not be cached against: Real-Debrid, AllDebrid, TorBox, Premiumize
     * and Dropbox. All other sources return false.
     */
    suspend fun usesEphemeralUrl(rawUrl: String): Boolean = withContext(Dispatchers.IO) {
        // The media type is taken from the matched file, or the first file. With no item or no
        // file it is false.
        if (mediaItemId == -1L) return@withContext false
        val file = mediaFileDao.getFilesByItemId(mediaItemId).let { files ->
            files.firstOrNull { it.path == rawUrl } ?: files.firstOrNull()
        }
        when (file?.source) {
            MediaSource.REALDEBRID,
            MediaSource.ALLDEBRID,
            MediaSource.TORBOX,
            MediaSource.PREMIUMIZE,
            MediaSource.DROPBOX -> true
            else -> false
        }
    }

    // -----------------------------------------------------------------------
    // Update Playback Position
    // -----------------------------------------------------------------------

    fun updatePlaybackWithDuration(positionMs: Long, durationMs: Long, syncHomeChannels: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            val currentDetails = mediaDetails.value ?: return@launch
            // Uses the user id fixed when the ViewModel was created. If no user was active then, a
            // default admin is initialised and used. Later active-user switches do not change it.
            val activeUserId = sessionUserId.await()

            // Finished means watched at least 95%. For a 3,600,000 ms item that is from 3,420,000
            // ms. A zero or negative duration never counts as finished.
            val isFinished =
                durationMs > 0 && positionMs >= (durationMs * 0.95) // finished if watched >= 95%
            // Unfinished sessions under 30 s write nothing, so a brief sample does not overwrite
            // an earlier resume point.
            if (!isFinished && positionMs < 30_000) {
                // Don't save if watched less than 30 seconds
                return@launch
            }

            // A missing state row is created fresh for this user and item.
            val prevState =
                mediaUserStateDao.getByUserAndItem(activeUserId, currentDetails.item.id)
                    ?: com.welsaza.tv.data.db.entities.MediaUserState(
                        userId = activeUserId,
                        mediaItemId = currentDetails.item.id
                    )

            val updatedState = prevState.copy(
                updatedAt = System.currentTimeMillis(),
                resumePositionMs = positionMs,
                durationMs = durationMs,
                isCompleted = isFinished,
                hiddenFromContinueWatching = false,
                lastPlayedAt = System.currentTimeMillis()
            )

            mediaUserStateDao.insert(updatedState)

            // Home channels are refreshed only when the caller asks, after the state is written.
            if (syncHomeChannels) {
                homeChannelsManager.syncContinueWatchingChannel()
            }
        }
    }

    // -----------------------------------------------------------------------
    // Trakt scrobbling
    // -----------------------------------------------------------------------

    /**
     * Last Trakt scrobble action sent, used to drop duplicate events: a new
     * action is only posted when it differs from the previous one.
     *
     * The state is reset when the played item changes, so a new item starts
     * with a fresh slate.
     */
    private var lastTraktAction: TraktScrobbleAction? = null
    private var lastTraktActionItemId: Long? = null

    private suspend fun postTraktScrobble(
        action: TraktScrobbleAction,
        details: LogicalMediaItem,
        progressPct: Float,
    ) {
        traktScrobbler.updatePlaybackState(
            action = action,
            item = details,
            progressPercent = progressPct,
        )
    }

    /**
     * Triggered when playback formally starts.
     */
    fun onPlaybackStarted(positionMs: Long, durationMs: Long) {
        val details = mediaDetails.value ?: return
        // For example, 2,700,000 of 3,600,000 ms gives 75%. The value is clamped to 0..100, and an
        // unknown duration gives 0.
        val progressPct = if (durationMs > 0) ((positionMs.toFloat() / durationMs) * 100f).coerceIn(0f, 100f) else 0f
        // Posted on the application scope with the network call wrapped in NonCancellable, so a
        // scrobble sent as the player closes is not cut off when the ViewModel is cleared.
        applicationScope.launch(Dispatchers.IO) {
            // The mutex keeps the read, post and write of lastTraktAction as one step, so two
            // events cannot both pass the duplicate check.
            traktDedupMutex.withLock {
                resetTraktDedupIfItemChanged(details.item.id)
                if (lastTraktAction != TraktScrobbleAction.START) {
                    withContext(NonCancellable) {
                        postTraktScrobble(TraktScrobbleAction.START, details, progressPct)
                    }
                    // Recorded only after the post returns. If the post throws, the gate is left
                    // unchanged and the same action can be sent again.
                    lastTraktAction = TraktScrobbleAction.START
                }
            }
        }
    }

    private val traktDedupMutex = kotlinx.coroutines.sync.Mutex()

    /**
     * Triggered when playback pauses. We route the call based on progress:
     * - >= 80% watched: scrobble stop (Finished watching)
     * - < 80% watched: scrobble pause (Paused watching)
     *
     * [traktDedupMutex] serialises concurrent scrobble calls and the
     * [lastTraktAction] gate suppresses repeats of the same action.
     */
    fun onPlaybackPaused(positionMs: Long, durationMs: Long) {
        val details = mediaDetails.value ?: return

        // The resume position is saved only when the duration is known. The scrobble below is sent
        // either way.
        if (durationMs > 0) {
            updatePlaybackWithDuration(positionMs, durationMs)
        }

        val progressPct = if (durationMs > 0) ((positionMs.toFloat() / durationMs) * 100f).coerceIn(0f, 100f) else 0f
        // At 80% or more a pause is reported as a stop. For example, 2,900,000 of 3,600,000 ms is
        // about 80.6%, which is STOP.
        val action = if (progressPct >= 80f) TraktScrobbleAction.STOP else TraktScrobbleAction.PAUSE
        applicationScope.launch(Dispatchers.IO) {
            traktDedupMutex.withLock {
                resetTraktDedupIfItemChanged(details.item.id)
                // A pause after a pause, or a stop after a stop, posts nothing.
                if (lastTraktAction != action) {
                    withContext(NonCancellable) {
                        postTraktScrobble(action, details, progressPct)
                    }
                    lastTraktAction = action
                }
            }
        }
    }

    /**
     * Triggered when playback stops (calls STOP directly).
     */
    fun onPlaybackStopped(positionMs: Long, durationMs: Long) {
        val details = mediaDetails.value ?: return

        val progressPct = if (durationMs > 0) ((positionMs.toFloat() / durationMs) * 100f).coerceIn(0f, 100f) else 0f
        applicationScope.launch(Dispatchers.IO) {
            traktDedupMutex.withLock {
                resetTraktDedupIfItemChanged(details.item.id)
                if (lastTraktAction != TraktScrobbleAction.STOP) {
                    withContext(NonCancellable) {
                        postTraktScrobble(TraktScrobbleAction.STOP, details, progressPct)
                    }
                    lastTraktAction = TraktScrobbleAction.STOP
                }
            }
        }
    }

    /**
     * The first event for a different item clears the gate, so its START is never suppressed by
     * the previous item's START.
     */
    private fun resetTraktDedupIfItemChanged(itemId: Long) {
        if (lastTraktActionItemId != itemId) {
            lastTraktAction = null
            lastTraktActionItemId = itemId
        }
    }

    // -----------------------------------------------------------------------
    // Format seek values (e.g. 10 sec or 2 min)
    // -----------------------------------------------------------------------

    fun formatSeekAmount(ms: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(ms)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms)
        return when {
            // Minutes are truncated and win once at least one is reached. For example, 45,000 ms
            // gives "45 sec", 90,000 gives "1 min" and 150,000 gives "2 min".
            minutes > 0 -> "$minutes min"
            else -> "$seconds sec"
        }
    }

    // -----------------------------------------------------------------------
    // Select tracks from the UI track chooser
    // -----------------------------------------------------------------------

    fun selectTrack(exoPlayer: androidx.media3.exoplayer.ExoPlayer, track: MediaTrackV2) {
        val currentTracks = exoPlayer.currentTracks
        val groups = currentTracks.groups
        // Group indices past the player's current groups, such as OpenSubtitles entries numbered
        // from OS_GROUP_INDEX_BASE, leave the selection unchanged.
        if (track.groupIndex < groups.size) {
            val group = groups[track.groupIndex]
            val override = TrackSelectionOverride(
                group.mediaTrackGroup,
                listOf(track.trackIndex)
            )
            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                .buildUpon()
                .setOverrideForType(override)
                .build()
        }
    }

    fun clearTrackOverride(exoPlayer: androidx.media3.exoplayer.ExoPlayer, type: Int) {
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
            .buildUpon()
            .clearOverridesOfType(type)
            .build()
    }

    // -----------------------------------------------------------------------
    // OpenSubtitles auto-fetch
    // -----------------------------------------------------------------------

    /**
     * Searches OpenSubtitles for the current item and publishes the results to
     * [openSubtitlesTracks]. Failures are reported via [subtitleSearchError]
     * and [userMessage].
     */
    fun fetchOpenSubtitles(selectedAudioLanguage: String?, rawUrl: String) {
        if (mediaItemId == -1L) return
        viewModelScope.launch(Dispatchers.IO) {
            // Earlier results and errors are cleared before the search, so the picker never shows
            // results for a previous query.
            _isLoadingSubtitles.value = true
            _subtitleSearchError.value = null
            _openSubtitlesTracks.value = emptyList()
            _openSubtitlesItems.value = emptyList()
            try {
                // Use the user's explicit subtitle language preference if set;
                // fall back to the selected audio track language only when no
                // preference is configured.
                val userPrefLang = currentUserSettings.first()?.preferredSubtitleLanguage
                    ?.takeIf { it.isNotBlank() }
                // The playing file's name and pack name serve as search hints.
                val mediaFile = getCurrentPlaybackFile(rawUrl)
                val results = openSubtitlesRepo.searchSubtitles(
                    mediaItemId,
                    userPrefLang ?: selectedAudioLanguage?.lowercase()?.takeIf { it.isNotBlank() && it != "und" },
                    mediaFile?.filename,
                    mediaFile?.packName
                )
                // Keep the raw item list — the download path needs file.file_id
                // to grab exactly what the user selected.
                _openSubtitlesItems.value = results
                val tracks = results.map { item ->
                    item.toSubtitleTrack(isSelected = false)
                }
                _openSubtitlesTracks.value = tracks
            } catch (e: com.welsaza.tv.data.model.OsMetadataMissingException) {
                Log.w(TAG, "fetchOpenSubtitles: metadata missing for mediaItemId=$mediaItemId")
                val msg = "Can't search subtitles: metadata not yet fetched for this item."
                _subtitleSearchError.value = msg
                _userMessage.emit(msg)
            } catch (e: com.welsaza.tv.data.model.OsUnauthorizedException) {
                Log.e(TAG, "fetchOpenSubtitles unauthorized", e)
                val msg = "OpenSubtitles authentication failed. Please contact support."
                _subtitleSearchError.value = msg
                _userMessage.emit(msg)
            } catch (e: com.welsaza.tv.data.model.OsRateLimitedException) {
                Log.e(TAG, "fetchOpenSubtitles rate limited", e)
                val msg = "OpenSubtitles rate limit reached. Try again shortly."
                _subtitleSearchError.value = msg
                _userMessage.emit(msg)
            } catch (e: com.welsaza.tv.data.model.OsDownloadException) {
                Log.e(TAG, "fetchOpenSubtitles failed: ${e.message}", e)
                // "server_unavailable" gets a retry message. Any other message is shown in
                // brackets.
                val msg = if (e.message == "server_unavailable") {
                    "OpenSubtitles is temporarily unavailable. Try again in a moment."
                } else {
                    "Could not load subtitles (${e.message})."
                }
                _subtitleSearchError.value = msg
                _userMessage.emit(msg)
            } catch (e: Exception) {
                Log.e(TAG, "fetchOpenSubtitles failed", e)
                val msg = "Could not load subtitles. Check your connection."
                _subtitleSearchError.value = msg
                _userMessage.emit(msg)
            } finally {
                // The spinner is cleared on every path, including failures.
                _isLoadingSubtitles.value = false
            }
        }
    }

    // -----------------------------------------------------------------------
    // Select OpenSubtitle track → download and load as MediaItem.SubtitleConfiguration
    // -----------------------------------------------------------------------

    /**
     * Cache of resolved sidecar URLs, keyed by [MediaTrackV2.url].
     */
    private val resolvedSidecarUriCache = java.util.concurrent.ConcurrentHashMap<String, String>()

    /**
     * Resolves a sidecar's storage path to a playable URI just-in-time.
     * Resolved debrid/Dropbox links are cached, so repeated selections of the
     * same sidecar share one API call.
     *
     * Returns null only when the track has no URL; in every other failure or
     * non-resolvable case the stored URL is returned as-is.
     */
    internal suspend fun resolveSidecarFetchUri(track: MediaTrackV2): String? {
        // Tracks without a URL are the only ones that yield null. buildSidecarConfigs drops them.
        val rawPath = track.url ?: return null

        // Cache hit — reuse the already-resolved URI
        resolvedSidecarUriCache[rawPath]?.let { return it }

        // Without the owning file there is no source to resolve against
        val mediaFile = mediaFileDao.getById(track.mediaFileId) ?: return rawPath

        val resolved = try {
            when (mediaFile.source) {
                MediaSource.DROPBOX -> dropboxRepo.getTemporaryLink(rawPath)
                MediaSource.REALDEBRID -> realdebridRepo.getStreamingUrl(rawPath)
                MediaSource.ALLDEBRID -> alldebridRepo.getStreamingUrl(rawPath)
                MediaSource.TORBOX -> torboxRepo.getStreamingUrl(rawPath)
                MediaSource.PREMIUMIZE -> premiumizeRepo.getStreamingUrl(rawPath)
                // Other sources: the stored path is used as-is
                else -> return rawPath
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to resolve ${mediaFile.source} sidecar link for $rawPath: ${e.message}")
            return rawPath
        }
        if (resolved == null) return rawPath
        // Only successful resolutions are cached. Errors and null links return the raw path
        // uncached, so the next selection tries again.
        resolvedSidecarUriCache[rawPath] = resolved
        return resolved
    }

    /**
     * Builds [MediaItem.SubtitleConfiguration]s for the item's sidecar subtitle
     * tracks, resolving each track's fetch URI first.
     */
    suspend fun buildSidecarConfigs(
        dbSidecarTracks: List<MediaTrackV2>,
    ): List<MediaItem.SubtitleConfiguration> = withContext(Dispatchers.IO) {
        buildSidecarConfigs(dbSidecarTracks, this@PlayerViewModel)
    }

    /**
     * Downloads the OpenSubtitles file [fileId] and loads it into the player
     * next to the sidecar tracks. When the file is not among the current search
     * results (e.g. a restored selection), a minimal item is built from
     * [fallbackLanguage].
     */
    fun selectOpenSubtitleByFileId(
        exoPlayer: ExoPlayer,
        fileId: Int,
        currentMediaUri: String,
        dbSidecarTracks: List<MediaTrackV2>,
        style: SubtitleStyle,
        onOsUriReady: (Uri, OsSubtitleItem) -> Unit = { _, _ -> },
        fallbackLanguage: String? = null,
        fallbackExt: String = "srt",
    ) {
        // Looks the fileId up in the current search results. If it is absent, a placeholder item
        // with id "restored:<fileId>" and language fallbackLanguage or "und" is built.
        val osItem = _openSubtitlesItems.value.firstOrNull { candidate ->
            candidate.attributes.files.any { it.fileId == fileId }
        } ?: run {
            Log.d(
                TAG,
                "selectOpenSubtitleByFileId: building synthetic item for fileId=$fileId " +
                    "(fallbackLanguage=$fallbackLanguage, fallbackExt=$fallbackExt)"
            )
            OsSubtitleItem(
                "restored:$fileId",
                OsSubtitleAttributes(
                    language = fallbackLanguage ?: "und",
                    files = listOf(OsSubtitleFile(fileId, null))
                )
            )
        }
        viewModelScope.launch(Dispatchers.IO) {
            loadOpenSubtitle(osItem, fallbackExt, fileId, dbSidecarTracks, style, currentMediaUri, exoPlayer, onOsUriReady)
        }
    }

    private var subtitleOffsetJob: Job? = null

    /**
     * Cancels any pending offset job and reloads the subtitles with the saved
     * offset applied to the active OpenSubtitles file.
     */
    fun applySubtitleOffset(
        exoPlayer: androidx.media3.exoplayer.ExoPlayer,
        currentMediaUri: String,
        dbSidecarTracks: List<MediaTrackV2>,
        activeOsSubtitleFile: android.net.Uri?,
        activeOsLanguage: String?,
        activeOsLabel: String?,
        activeOsId: String?,
        activeOsMimeType: String = "application/x-subrip",
        style: com.welsaza.tv.data.model.SubtitleStyle,
    ) {
        // Capture the play state before the reload
        val play = exoPlayer.playWhenReady
        // Only the latest offset request reloads the player. A reload still in progress for an
        // earlier offset is cancelled.
        subtitleOffsetJob?.cancel()
        // Runs on viewModelScope's main dispatcher, so the ExoPlayer calls below stay on the main
        // thread. Only the DB read and the file writing switch to IO.
        subtitleOffsetJob = viewModelScope.launch {
            val offsetMs = withContext(Dispatchers.IO) {
                val uid = sessionUserId.await()
                // The offset comes from stored user state, not from a parameter. It is 0 when
                // there is no state row.
                mediaUserStateDao.getByUserAndItem(uid, mediaItemId)?.subtitleOffsetMs ?: 0L
            }
            val configs = buildSidecarConfigs(dbSidecarTracks).toMutableList()
            // Without an active OpenSubtitles file, only the sidecar tracks are reloaded.
            val osPath = activeOsSubtitleFile?.path
            if (osPath != null) {
                val shifted = withContext(Dispatchers.IO) {
                    createOffsetSubtitleFile(File(osPath), offsetMs)
                }
                // The shifted copy is added as the default-selected subtitle, keeping the id
                // passed in so selection logic can still match it.
                configs += MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(shifted))
                    .setMimeType(activeOsMimeType)
                    .setLanguage(activeOsLanguage)
                    .setLabel(activeOsLabel)
                    .setId(activeOsId)
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()
            }
            // The position is read right before the reload, so playback resumes where it was
            // rather than where it was when the call was made.
            val position = exoPlayer.currentPosition
            exoPlayer.setMediaItem(
                MediaItem.Builder()
                    .setUri(currentMediaUri)
                    .setSubtitleConfigurations(configs)
                    .build(),
                position
            )
            exoPlayer.prepare()
            // playWhenReady was captured before the coroutine ran and is restored after prepare,
            // so a paused player stays paused.
            exoPlayer.playWhenReady = play
        }
    }

    /**
     * Persists whether subtitles are enabled and which subtitle key is active
     * for this item.
     */
    fun saveSubtitleState(enabled: Boolean, key: String? = null, preserveExistingKey: Boolean = true) {
        if (mediaItemId == -1L) return
        viewModelScope.launch(Dispatchers.IO) {
            // With no active user nothing is saved. Unlike playback saves, no default user is
            // created here.
            val uid = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            val prev = mediaUserStateDao.getByUserAndItem(uid, mediaItemId)
                ?: com.welsaza.tv.data.db.entities.MediaUserState(
                    userId = uid,
                    mediaItemId = mediaItemId
                )

            // An explicit key wins. Otherwise the stored key is kept when preserveExistingKey is
            // true and cleared when it is false.
            val newKey = key ?: if (preserveExistingKey) prev.lastSubtitleKey else null
            android.util.Log.d("PlayerVM", "[subs] saveSubtitleState: enabled=$enabled keyParam=$key preserveExisting=$preserveExistingKey -> nextKey=$newKey (prevKey=${prev.lastSubtitleKey})")
            mediaUserStateDao.insert(
                prev.copy(
                    subtitlesEnabled = enabled,
                    lastSubtitleKey = newKey,
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
    }

    fun saveSubtitleOffset(offsetMs: Long) {
        if (mediaItemId == -1L) return
        viewModelScope.launch(Dispatchers.IO) {
            // With no active user the offset is not saved.
            val uid = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            val prev = mediaUserStateDao.getByUserAndItem(uid, mediaItemId)
                ?: com.welsaza.tv.data.db.entities.MediaUserState(
                    userId = uid,
                    mediaItemId = mediaItemId
                )
            mediaUserStateDao.insert(
                prev.copy(
                    subtitleOffsetMs = offsetMs,
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * Creates a temporary offset subtitle file based on the selected original file.
     */
    internal fun createOffsetSubtitleFile(originalFile: java.io.File, offsetMs: Long): java.io.File {
        // A zero offset plays the untouched original and deletes every shifted copy made for it.
        if (offsetMs == 0L) {
            purgeStaleOffsetFiles(originalFile, null)
            return originalFile
        }

        val offsetSuffix = "offset_${offsetMs}"
        // For example, "movie.srt" with offsetMs 1500 becomes "movie_offset_1500.srt", and with
        // -1500 it becomes "movie_offset_-1500.srt".
        val newFileName = "${originalFile.nameWithoutExtension}_$offsetSuffix.${originalFile.extension}"
        val newFile = java.io.File(originalFile.parent, newFileName)

        // Runs before the reuse check so that only the copy for the current offset remains next to
        // the original.
        purgeStaleOffsetFiles(originalFile, newFileName)

        // A shifted copy already on disk is reused. An empty file is rebuilt.
        if (newFile.exists() && newFile.length() > 0) {
            return newFile
        }

        val text = originalFile.readText()
        val ext = originalFile.extension.lowercase()

        // Any extension other than ass/ssa is shifted as SRT/VTT.
        val shiftedText = if (ext == "ass" || ext == "ssa") {
            shiftAssTimestamps(text, offsetMs)
        } else {
            shiftSrtVttTimestamps(text, offsetMs)
        }
        newFile.writeText(shiftedText)
        return newFile
    }

    private fun purgeStaleOffsetFiles(originalFile: java.io.File, keepName: String?) {
        val dir = originalFile.parentFile ?: return
        // Matches the names made by createOffsetSubtitleFile for this original. Unrelated files in
        // the same directory are left alone.
        val prefix = "${originalFile.nameWithoutExtension}_offset_"
        val suffix = ".${originalFile.extension}"
        dir.listFiles { f ->
            f.name.startsWith(prefix) && f.name.endsWith(suffix) && f.name != keepName
        }?.forEach { stale ->
            stale.delete()
        }
    }

    private fun shiftSrtVttTimestamps(content: String, offsetMs: Long): String {
        // Matches every HH:MM:SS followed by "," (SRT) or "." (VTT) and three millisecond digits,
        // anywhere in the text. Any cue body text in that shape is shifted too.
        val regex = Regex("(\\d{2}):(\\d{2}):(\\d{2})([.,])(\\d{3})")
        return regex.replace(content) { match ->
            val h = match.groupValues[1].toLong()
            val m = match.groupValues[2].toLong()
            val s = match.groupValues[3].toLong()
            // The original separator is written back, so SRT keeps "," and VTT keeps ".".
            val splitChar = match.groupValues[4]
            val ms = match.groupValues[5].toLong()

            // Subtracts the offset from the cue time, so a positive offset makes cues appear
            // earlier and a negative one later. Times below zero are clamped to 00:00:00. For
            // example, 00:00:05,500 with offsetMs 2000 becomes 00:00:03,500, and with -1500 it
            // becomes 00:00:07,000.
            val totalMs = (h * 3600000L + m * 60000L + s * 1000L + ms - offsetMs).coerceAtLeast(0L)

            // Splits the total back into fields. For 3,723,045 ms that gives 1 h, 2 min, 3 s and
            // 45 ms, written as 01:02:03,045.
            val hh = totalMs / 3600000L
            val mm = (totalMs % 3600000L) / 60000L
            val ss = (totalMs % 60000L) / 1000L
            val msec = totalMs % 1000L

            "${hh.pad2()}:${mm.pad2()}:${ss.pad2()}$splitChar${msec.pad3()}"
        }
    }

    /**
     * Pads to at least two digits. 7 becomes "07". An hour count of 100 or more is written in
     * full.
     */
    private fun Long.pad2(): String = if (this < 10L) "0$this" else "$this"
    /**
     * Pads to three digits. 7 becomes "007" and 45 becomes "045".
     */
    private fun Long.pad3(): String = if (this < 10L) "00$this" else if (this < 100L) "0$this" else "$this"

    private fun shiftAssTimestamps(content: String, offsetMs: Long): String {
        // ASS/SSA times have an unpadded hour and two centisecond digits, e.g. 0:01:02.45.
        val regex = Regex("(\\d+):(\\d{2}):(\\d{2})\\.(\\d{2})")
        val lines = content.lines()
        // Lines are rejoined with "\n", so CRLF input comes back with "\n" line breaks and a
        // trailing "\r" left on each line.
        val processedLines = lines.joinToString("\n") { line ->
            if (line.trimStart().startsWith("Dialogue:", ignoreCase = true)) {
                regex.replace(line) { match ->
                    val h = match.groupValues[1].toLong()
                    val m = match.groupValues[2].toLong()
                    val s = match.groupValues[3].toLong()
                    val cs = match.groupValues[4].toLong() // centiseconds

                    // Centiseconds are scaled to ms before the shift. For example, 0:01:02.45 with
                    // offsetMs 500 is 62,450 − 500 = 61,950 ms, written back as 0:01:01.95.
                    // Sub-centisecond remainders are dropped on output.
                    val totalMs = (h * 3600000L + m * 60000L + s * 1000L + cs * 10L - offsetMs).coerceAtLeast(0L)

                    val hh = totalMs / 3600000L
                    val mm = (totalMs % 3600000L) / 60000L
                    val ss = (totalMs % 60000L) / 1000L
                    val ms = totalMs % 1000L

                    "$hh:${mm.pad2()}:${ss.pad2()}.${(ms / 10L).pad2()}"
                }
            } else {
                line
            }
        }
        return processedLines
    }
    /**
     * Resolves the active playback [MediaFile] for this item.
     *
     * Prefers the file whose `path` matches [rawUrl]; when an item has several
     * files, the first row isn't necessarily the one being played. If no path
     * matches, falls back to the first file.
     */
    suspend fun getCurrentPlaybackFile(rawUrl: String): com.welsaza.tv.data.db.entities.MediaFile? = withContext(Dispatchers.IO) {
        // Returns null for no item. If no path matches, the item's first file is returned.
        if (mediaItemId == -1L) return@withContext null
        val allFiles = mediaFileDao.getFilesByItemId(mediaItemId)
        allFiles.firstOrNull { it.path == rawUrl } ?: allFiles.firstOrNull()
    }

    // -----------------------------------------------------------------------
    // Subtitle style persistence
    // -----------------------------------------------------------------------

    fun updateSubtitleStyle(style: SubtitleStyle) {
        viewModelScope.launch {
            userPreferencesRepository.updateSubtitleStyle(style)
        }
    }

    // -----------------------------------------------------------------------
    // Auto-play next episode
    // -----------------------------------------------------------------------

    /**
     * Emits [playNextEpisodeAction] for the next episode. Resolves the actual
     * playable URL so the caller can navigate directly without extra IO.
     */
    fun onPlayNextEpisode() {
        viewModelScope.launch(Dispatchers.IO) {
            // Nothing is emitted while the next episode is unknown or absent.
            val nextItem = nextEpisode.value ?: return@launch
            val allFiles = mediaFileDao.getFilesByItemId(nextItem.item.id)
            // The first available file is played. With none available, nothing is emitted.
            val availableFile = allFiles.firstOrNull { it.isAvailable } ?: return@launch
            val url = when (availableFile.source) {
                // A Dropbox error falls back to the raw path instead of stopping.
                MediaSource.DROPBOX -> try {
                    dropboxRepo.getTemporaryLink(availableFile.path)
                } catch (e: Exception) {
                    // Fall back to the raw path on error
                    availableFile.path
                }
                MediaSource.REALDEBRID -> {
                    realdebridRepo.getStreamingUrl(availableFile.path) ?: run {
                        // A null debrid link marks that file unavailable, notifies the user and
                        // emits nothing.
                        mediaFileDao.update(availableFile.markUnavailable())
                        _userMessage.emit("This file is no longer available on Real-Debrid.")
                        return@launch
                    }
                }
                MediaSource.TORBOX -> {
                    torboxRepo.getStreamingUrl(availableFile.path) ?: run {
                        mediaFileDao.update(availableFile.markUnavailable())
                        _userMessage.emit("This file is no longer available on TorBox.")
                        return@launch
                    }
                }
                MediaSource.ALLDEBRID -> {
                    alldebridRepo.getStreamingUrl(availableFile.path) ?: run {
                        mediaFileDao.update(availableFile.markUnavailable())
                        _userMessage.emit("This file is no longer available on AllDebrid.")
                        return@launch
                    }
                }
                MediaSource.PREMIUMIZE -> {
                    premiumizeRepo.getStreamingUrl(availableFile.path) ?: run {
                        mediaFileDao.update(availableFile.markUnavailable())
                        _userMessage.emit("This file is no longer available on Premiumize.")
                        return@launch
                    }
                }
                MediaSource.GOOGLE_DRIVE -> {
                    googleDriveRepo.getStreamingUrl(availableFile.path)
                }
                // SMB: play the URI directly via ExoPlayer.
                MediaSource.SMB -> availableFile.path
                // Other sources: pass the file path directly to the player.
                else -> availableFile.path
            }

            // A null Google Drive link falls back to the raw path.
            _playNextEpisodeAction.emit(nextItem.item.id to (url ?: availableFile.path))
        }
    }
}

fun OsSubtitleItem.toSubtitleTrack(
    isSelected: Boolean
): SubtitleTrack {
    val file = attributes.files.firstOrNull()
    val fileId = file?.fileId ?: 0
    val filename = attributes.files.firstOrNull()?.fileName
    val languageCode = attributes.language.lowercase()
    
    // A blank display name, or one equal to the code, falls back to the uppercased code; "en"
    // becomes "English".
    val displayLang = try {
        val locale = Locale(languageCode)
        val display = locale.getDisplayLanguage(Locale.ENGLISH)
        display.replaceFirstChar { it.uppercase() }
            .takeUnless { it.isBlank() || it.equals(languageCode, ignoreCase = true) }
    } catch (e: Exception) {
        null
    } ?: attributes.language.uppercase()
    
    // Offset past 2000 plus the file id, e.g. fileId 7 gives group 2007; no file gives 2000.
    return SubtitleTrack(
        groupIndex = 2000 + fileId,
        trackIndex = 0,
        language = attributes.language.uppercase(),
        label = displayLang,
        isSelected = isSelected,
        source = TrackSource.OPENSUBTITLES,
        filename = attributes.release ?: filename?.substringBeforeLast('.'),
        subtitleFormat = SubtitleFormat.SRT,
        isForced = attributes.foreignPartsOnly,
        isSdh = attributes.hearingImpaired,
    )
}
