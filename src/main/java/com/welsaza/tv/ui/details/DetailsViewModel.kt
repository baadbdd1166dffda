/*
 * Drives a details view for one media item, watched by the active user. It derives file, cast,
 * trailer, recommendation and progress flows from that item, and runs user actions such as play,
 * favourite, watched, hide, delete and metadata reset. Most derived flows hang off mediaDetails
 * through flatMapLatest or map, so a change to the item or to the active user re-derives them.
 * Actions read the current StateFlow values, resolve a playable URL per source where needed and
 * write through the DAOs. They report back through uiState and the playAction, navigateBack and
 * metadataRefreshComplete event flows, while the set of file ids being extracted carries
 * track-probe progress into each file's info.
 */
package com.welsaza.tv.ui.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.entities.markUnavailable
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.MovieRecommendationRepository
import com.welsaza.tv.data.repository.PersonDetails
import com.welsaza.tv.data.repository.PersonDetailsRepository
import com.welsaza.tv.data.repository.ScoredRecommendation
import com.welsaza.tv.data.repository.TmdbCollectionRepository
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.sync.HomeChannelsManager
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.source.alldebrid.AlldebridRepo
import com.welsaza.tv.source.dropbox.DropboxRepo
import com.welsaza.tv.source.googledrive.GoogleDriveRepo
import com.welsaza.tv.source.premiumize.PremiumizeRepo
import com.welsaza.tv.source.realdebrid.RealdebridRepo
import com.welsaza.tv.source.smb.SmbRepo
import com.welsaza.tv.source.torbox.TorboxRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Log tag for every android.util.Log call in this view model.
 */
private const val TAG = "DetailsViewModel"

/**
 * Hilt builds this view model; the SavedStateHandle supplies the navigation arguments, of which
 * only mediaItemId is read.
 */
@HiltViewModel
class DetailsViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataDao: MediaMetadataV2Dao,
    private val mediaUserStateDao: MediaUserStateDao,
    private val mediaTrackDao: com.welsaza.tv.data.db.dao.MediaTrackV2Dao,
    private val sourceInstanceDao: com.welsaza.tv.data.db.dao.SourceInstanceDao,
    private val mediaItemCreditDao: com.welsaza.tv.data.db.dao.MediaItemCreditDao,
    private val tmdbRepository: TmdbRepository,
    private val userRepository: UserRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaTrackRepository: com.welsaza.tv.data.repository.MediaTrackRepository,
    private val dropboxRepo: DropboxRepo,
    private val realdebridRepo: RealdebridRepo,
    private val torboxRepo: TorboxRepo,
    private val alldebridRepo: AlldebridRepo,
    private val premiumizeRepo: PremiumizeRepo,
    private val googleDriveRepo: GoogleDriveRepo,
    private val smbRepo: SmbRepo,
    private val homeChannelsManager: HomeChannelsManager,
    private val tmdbCollectionRepository: TmdbCollectionRepository,
    private val movieRecommendationRepository: MovieRecommendationRepository,
    private val personDetailsRepository: PersonDetailsRepository,
    private val syncManager: SyncManager
) : ViewModel() {

    /**
     * Item shown by this screen; -1 is the sentinel for a missing argument, which makes
     * mediaDetails a constant null and makes init set the "Invalid Media ID" error instead of
     * loading.
     */
    private val mediaItemId: Long = savedStateHandle["mediaItemId"] ?: -1L

    /**
     * Screen flags and error text; the action methods raise and clear the loading flags, and only
     * clearError sets error back to null.
     */
    private val _uiState = MutableStateFlow(DetailsUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * One-shot play requests as (item id, URL); with no replay, an emission made while nothing
     * collects is lost, so the screen must be collecting before play is pressed.
     */
    private val _playAction = MutableSharedFlow<Pair<Long, String>>()
    val playAction = _playAction.asSharedFlow()

    /**
     * Emitted after hide or delete so the screen can leave; like playAction it keeps no replay.
     */
    private val _navigateBack = MutableSharedFlow<Unit>()
    val navigateBack = _navigateBack.asSharedFlow()

    /**
     * Emitted once resetMetadata has finished its refresh and collection sync.
     */
    private val _metadataRefreshComplete = MutableSharedFlow<Unit>()
    val metadataRefreshComplete = _metadataRefreshComplete.asSharedFlow()

    // IDs of files whose tracks are currently being extracted
    private val _extractingFileIds = MutableStateFlow<Set<Long>>(emptySet())
    
    /**
     * Observes the item together with the state of whichever user is active; switching users
     * cancels the old query and starts one for the new user id. WhileSubscribed(5000) keeps the
     * query alive for five seconds after the last collector leaves. Its value is null before any
     * collector arrives and stale after all collectors have left, and in those cases the action
     * methods below may return early or act on old data.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val mediaDetails: StateFlow<LogicalMediaItem?> = if (mediaItemId != -1L) {
        userPreferencesRepository.getActiveUserId.flatMapLatest { userId ->
            mediaItemDao.observeLogicalMediaItemById(mediaItemId, userId)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    } else {
        // A missing id never queries; every flow derived from mediaDetails then stays at its empty
        // default.
        MutableStateFlow(null)
    }

    /**
     * True only when the active user id matches a listed user whose isAdmin is true; an unset id
     * or an unknown user gives false.
     */
    val isAdmin: StateFlow<Boolean> = combine(
        userPreferencesRepository.getActiveUserId,
        userRepository.getAllUsers()
    ) { activeUserId, users ->
        val activeUser = users.find { it.id == activeUserId }
        activeUser?.isAdmin == true
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Person chosen through openPerson; because this is a StateFlow, setting the same id again is
     * ignored, so reopening the same person does not reload it.
     */
    private val _selectedPersonId = MutableStateFlow<Int?>(null)
    /**
     * Emits null while no person is chosen; otherwise it loads the person on the IO dispatcher and
     * passes mediaItemId along.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val personDetails: StateFlow<PersonDetails?> = _selectedPersonId.flatMapLatest { personId ->
        if (personId == null) {
            flowOf(null)
        } else {
            flow<PersonDetails?> {
                // Null clears the previous person first, then the loaded details follow.
                // flatMapLatest cancels a pending load when another person is opened.
                emit(null)
                emit(personDetailsRepository.loadPersonDetails(personId, mediaItemId))
            }.flowOn(Dispatchers.IO)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Per-file info list for the item, in the order the DAO returns. The outer combine emits only
     * after every file's inner combine has produced a value, and any later change in any input
     * re-emits the whole list.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val mediaFiles: StateFlow<List<MediaFileInfo>> = mediaDetails.flatMapLatest { media ->
        if (media == null) {
            flowOf(emptyList())
        } else {
            // Each file's info follows its source, its tracks, the set of files being extracted
            // and the Dolby Vision preference, so any of them changing re-emits the list.
            mediaFileDao.observeFilesByItemId(media.item.id).flatMapLatest { files ->
                // Combining zero flows emits nothing, so no files emit one empty list.
                if (files.isEmpty()) {
                    flowOf(emptyList())
                } else {
                    combine(
                        files.map { file ->
                            combine(
                                infoSourceFlow(file),
                                mediaTrackDao.observeTracksForFile(file.id),
                                _extractingFileIds,
                                userPreferencesRepository.getDisableDolbyVisionProfile7,
                            ) { source, tracks, extracting, disableDv7 ->
                                buildMediaFileInfo(file, source, tracks, extracting, disableDv7)
                            }
                        }
                    ) { it.toList() }
                }
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** The file's source, read once per collection; null when the source is gone. */
    private fun infoSourceFlow(file: MediaFile): Flow<com.welsaza.tv.data.db.entities.SourceInstance?> = flow {
        // The lookup runs when the inner flow starts; it runs again only when the file list
        // re-emits and flatMapLatest rebuilds the combines.
        emit(sourceInstanceDao.getSourceById(file.sourceInstanceId))
    }

    /**
     * Credits follow the database for the current item id and reset to empty when the item is
     * absent.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val castAndCrew: StateFlow<List<MediaItemCreditWithPerson>> = mediaDetails.flatMapLatest { media ->
        if (media == null) {
            flowOf(emptyList())
        } else {
            mediaItemCreditDao.observeCreditsWithPersonByMediaId(media.item.id)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Movies only; the list is computed once per mediaDetails value, so each new value of
     * mediaDetails reruns recommendationsFor.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val recommendations: StateFlow<List<ScoredRecommendation>> = mediaDetails.flatMapLatest { media ->
        if (media == null || media.item.type != com.welsaza.tv.data.db.entities.MediaItemType.MOVIE) {
            flowOf(emptyList())
        } else {
            flow {
                emit(movieRecommendationRepository.recommendationsFor(media.item.id, false))
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Exposes the stored preference, which reads false until its first value arrives.
     */
    val hideAdditionalDetailsData: StateFlow<Boolean> = userPreferencesRepository.getHideAdditionalDetailsData
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * The trailer lookup runs only for top-level items (no parentId) that have a metadata title,
     * and matches by that title and the item's type.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val trailer: StateFlow<MediaItem?> = mediaDetails.flatMapLatest { media ->
        if (media == null || media.item.parentId != null) {
            flowOf(null)
        } else {
            val title = media.metadata?.title ?: return@flatMapLatest flowOf(null)
            val type = media.item.type
            mediaItemDao.observeTrailerExtra(title, type)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Preferred file id from the user state; null when there is no state or no preference.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val preferredFileId: StateFlow<Long?> = mediaDetails.map { it?.userState?.preferredFileId }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

     /**
      * Picks the file to play: the user's preferred file if it is still in the list, otherwise the
      * largest by fileSizeBytes, with unknown sizes counted as 0 and the first file winning a tie.
      * Example: if preferred id 7 is absent and the files are 2 GB, unknown and 4 GB, the 4 GB
      * file is chosen.
      */
     val activeFile: StateFlow<MediaFileInfo?> = combine(
        mediaFiles,
        preferredFileId
    ) { files, activeId ->
        if (files.isEmpty()) return@combine null
        if (activeId != null) {
            files.find { it.file.id == activeId }?.let { return@combine it }
        }
        files.maxByOrNull { it.file.fileSizeBytes ?: 0L }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Percent watched, 0 to 100, from resume position over duration; a missing or non-positive
     * value gives 0. Example: 1,800,000 of 5,400,000 ms gives 33.33.
     */
    val watchedPercentage: StateFlow<Float> = mediaDetails.map { media ->
        val state = media?.userState ?: return@map 0f
        val pos = state.resumePositionMs ?: return@map 0f
        val dur = state.durationMs ?: return@map 0f
        if (pos <= 0 || dur <= 0) 0f
        else ((pos.toFloat() / dur.toFloat()) * 100).coerceIn(0f, 100f)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0f)

    /**
     * Offers resume after more than 5 s of play, before 98% of the duration and while not
     * completed. A zero duration makes the ratio infinite, so the check fails and resume is not
     * offered.
     */
    val canResume: StateFlow<Boolean> = mediaDetails.map { media ->
        val state = media?.userState ?: return@map false
        val pos = state.resumePositionMs ?: return@map false
        val dur = state.durationMs ?: return@map false
        pos > 5000 && !state.isCompleted && (pos.toFloat() / dur) < 0.98f
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Uses the same window as canResume; remaining minutes are truncated by integer division.
     * Example: a 5,400,000 ms duration at 600,000 ms gives 4,800,000 / 60,000 = "80 MIN", and
     * 119,999 ms left shows "1 MIN".
     */
    val minutesLeftText: StateFlow<String?> = mediaDetails.map { media ->
        val state = media?.userState ?: return@map null
        val pos = state.resumePositionMs ?: return@map null
        val dur = state.durationMs ?: return@map null
        
        if (pos <= 5000 || state.isCompleted || (pos.toFloat() / dur) >= 0.98f) return@map null
        "${((dur - pos) / 60000).toInt()} MIN"
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Two independent coroutines start at construction, a metadata fetch and the track probe pass;
     * neither waits for the other.
     */
    init {
        if (mediaItemId == -1L) {
            _uiState.update { it.copy(isLoading = false, error = "Invalid Media ID") }
        } else {
            // Fetch TMDB metadata for this item if needed.
            viewModelScope.launch {
                tmdbRepository.getOrFetchMetadata(mediaItemId)
            }

            // On-demand track detection: for each file of this item whose probe has not
            // succeeded yet, resolve a playable URL and kick off a background extraction.
            viewModelScope.launch {
                // Files are read once here, so files added while the screen is open are not probed
                // by this pass.
                val files = mediaFileDao.getFilesByItemId(mediaItemId)
                for (file in files) {
                    // Files already probed successfully are skipped; any other probe state is
                    // retried each time the view model is created.
                    if (file.probeFetchState == com.welsaza.tv.data.db.entities.FetchState.OK) continue 
                    // Resolves a URL per source. SMB and other sources use the stored path, and
                    // Dropbox falls back to the path when the link fails or is null. The four
                    // debrid services mark the file unavailable and skip it when no URL comes
                    // back, while a null Google Drive URL skips the file without marking it.
                    val rawUrl = when (file.source) {
                        com.welsaza.tv.data.db.entities.MediaSource.SMB -> {
                            file.path
                        }
                        com.welsaza.tv.data.db.entities.MediaSource.DROPBOX -> {
                            try { dropboxRepo.getTemporaryLink(file.path) } catch (e: Exception) { null } ?: file.path
                        }
                        com.welsaza.tv.data.db.entities.MediaSource.REALDEBRID -> { realdebridRepo.getStreamingUrl(file.path) ?: run { mediaFileDao.update(file.markUnavailable()); android.util.Log.w(TAG, "Real-Debrid file no longer available, marked unavailable: ${file.id}"); null } }
                        com.welsaza.tv.data.db.entities.MediaSource.TORBOX -> { torboxRepo.getStreamingUrl(file.path) ?: run { mediaFileDao.update(file.markUnavailable()); android.util.Log.w(TAG, "TorBox file no longer available, marked unavailable: ${file.id}"); null } }
                        com.welsaza.tv.data.db.entities.MediaSource.ALLDEBRID -> { alldebridRepo.getStreamingUrl(file.path) ?: run { mediaFileDao.update(file.markUnavailable()); android.util.Log.w(TAG, "AllDebrid file no longer available, marked unavailable: ${file.id}"); null } }
                        com.welsaza.tv.data.db.entities.MediaSource.PREMIUMIZE -> { premiumizeRepo.getStreamingUrl(file.path) ?: run { mediaFileDao.update(file.markUnavailable()); android.util.Log.w(TAG, "Premiumize file no longer available, marked unavailable: ${file.id}"); null } }
                        com.welsaza.tv.data.db.entities.MediaSource.GOOGLE_DRIVE -> { googleDriveRepo.getStreamingUrl(file.path) }
                        else -> { file.path }
                    }
                    if (rawUrl != null) {
                        android.util.Log.d(TAG, "Triggering on-demand track extraction for file: ${file.id}")
                        // The id is added before the child coroutine starts so the file shows as
                        // extracting at once; each file extracts in its own coroutine, so several
                        // can run at the same time.
                        _extractingFileIds.update { it + file.id }
                        viewModelScope.launch {
                            mediaTrackRepository.extractAndSaveTracks(file.id, rawUrl, force = true)
                            _extractingFileIds.update { it - file.id }
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-syncs the movie's TMDB collection after a metadata refresh. It returns quietly for a
     * missing item, a non-movie or a missing collection id, and it logs and swallows sync
     * exceptions so resetMetadata still reaches its completion event.
     */
    private suspend fun syncCollectionIfMovie() {
        val item = mediaItemDao.getById(mediaItemId) ?: return
        if (item.type != com.welsaza.tv.data.db.entities.MediaItemType.MOVIE) return
        val collectionId = mediaMetadataDao.getById(mediaItemId)?.tmdbCollectionId ?: return
        try {
            tmdbCollectionRepository.syncSingleTmdbCollection(collectionId.toInt())
        } catch (e: Exception) {
            android.util.Log.w(TAG, "syncCollectionIfMovie: failed to sync collection $collectionId: ${e.message}")
        }
    }

    /**
     * Removes the message held in uiState.error; other flags are kept.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Setting the id drives personDetails to load that person.
     */
    fun openPerson(personId: Int) {
        _selectedPersonId.value = personId
    }


    /**
     * Force-refresh all audio/subtitle track metadata for the current item's files by
     * re-running track extraction with force enabled for each file.
     *
     * Each file is added to [_extractingFileIds] while its extraction runs.
     */
    fun forceRefreshTracks() {
        // Runs the files one at a time, unlike init, which starts them in parallel;
        // isRefreshingTracks is raised for the whole loop.
        viewModelScope.launch {
            val media = mediaDetails.value ?: return@launch
            val itemId = media.item.id
            val mediaTitle = media.metadata?.title ?: "<untitled>"
            // Files are read fresh from the database rather than taken from mediaFiles.
            val files = mediaFileDao.getFilesByItemId(itemId)
            android.util.Log.i(
                TAG,
                "forceRefreshTracks: starting — item=$itemId title='$mediaTitle' files=${files.size}"
            )
            _uiState.update { it.copy(isRefreshingTracks = true) }
            // Counts for the final log: processed counts extractions that returned, and skipped
            // counts files whose URL did not resolve. Example: three files with one expired debrid
            // link log processed=2 skipped=1.
            var processed = 0
            var skipped = 0
            for ((idx, file) in files.withIndex()) {
                // Only the last path segment, cut to 120 characters, is logged.
                android.util.Log.i(
                    TAG,
                    "forceRefreshTracks: [${idx + 1}/${files.size}] resolving file=${file.id} source=${file.source} path=${file.path.substringAfterLast('/').take(120)}"
                )
                // Same source mapping as init, except that a Dropbox failure is logged before
                // falling back to the raw path.
                val rawUrl = when (file.source) {
                    com.welsaza.tv.data.db.entities.MediaSource.SMB -> file.path
                    com.welsaza.tv.data.db.entities.MediaSource.DROPBOX -> {
                        try {
                            dropboxRepo.getTemporaryLink(file.path) ?: file.path
                        } catch (e: Exception) {
                            android.util.Log.w(
                                TAG,
                                "forceRefreshTracks: Dropbox link fetch failed for file=${file.id}: ${e.message}; falling back to raw path"
                            )
                            file.path
                        }
                    }
                    com.welsaza.tv.data.db.entities.MediaSource.REALDEBRID -> { realdebridRepo.getStreamingUrl(file.path) ?: run { mediaFileDao.update(file.markUnavailable()); android.util.Log.w(TAG, "Real-Debrid file no longer available, marked unavailable: ${file.id}"); null } }
                    com.welsaza.tv.data.db.entities.MediaSource.TORBOX -> { torboxRepo.getStreamingUrl(file.path) ?: run { mediaFileDao.update(file.markUnavailable()); android.util.Log.w(TAG, "TorBox file no longer available, marked unavailable: ${file.id}"); null } }
                    com.welsaza.tv.data.db.entities.MediaSource.ALLDEBRID -> { alldebridRepo.getStreamingUrl(file.path) ?: run { mediaFileDao.update(file.markUnavailable()); android.util.Log.w(TAG, "AllDebrid file no longer available, marked unavailable: ${file.id}"); null } }
                    com.welsaza.tv.data.db.entities.MediaSource.PREMIUMIZE -> { premiumizeRepo.getStreamingUrl(file.path) ?: run { mediaFileDao.update(file.markUnavailable()); android.util.Log.w(TAG, "Premiumize file no longer available, marked unavailable: ${file.id}"); null } }
                    com.welsaza.tv.data.db.entities.MediaSource.GOOGLE_DRIVE -> googleDriveRepo.getStreamingUrl(file.path)
                    else -> file.path
                }
                if (rawUrl == null) {
                    android.util.Log.w(
                        TAG,
                        "forceRefreshTracks: skipping file=${file.id} — URL unresolved"
                    )
                    skipped++
                    continue
                }
                // Only the origin (scheme and host) of the URL is logged, not the full URL.
                val urlOrigin = runCatching {
                    val u = android.net.Uri.parse(rawUrl)
                    "${u.scheme}://${u.host ?: "<local>"}"
                }.getOrDefault("<unparseable>")
                android.util.Log.i(
                    TAG,
                    "forceRefreshTracks: extracting file=${file.id} via $urlOrigin"
                )
                _extractingFileIds.update { it + file.id }
                // The finally block removes the id even if extraction throws.
                try {
                    mediaTrackRepository.extractAndSaveTracks(file.id, rawUrl, force = true)
                    processed++
                } finally {
                    _extractingFileIds.update { it - file.id }
                }
            }
            android.util.Log.i(
                TAG,
                "forceRefreshTracks: completed — item=$itemId processed=$processed skipped=$skipped"
            )
            _uiState.update { it.copy(isRefreshingTracks = false) }
        }
    }

    /**
     * Stores the chosen file as the user's preference; activeFile follows once the stored state
     * comes back through mediaDetails and preferredFileId.
     */
    fun selectPreferredFile(fileId: Long) {
        viewModelScope.launch {
            val currentMedia = mediaDetails.value ?: return@launch
            // Resolve the active user, falling back to the default admin
            val userId = userPreferencesRepository.getActiveUserId.first() ?: userRepository.initializeDefaultAdminIfNeeded()
            
            // An existing state keeps its own user id; otherwise a new state is created for the
            // resolved user and this item.
            val currentState = currentMedia.userState ?: MediaUserState(userId, currentMedia.item.id)
            mediaUserStateDao.insert(currentState.copy(preferredFileId = fileId, updatedAt = System.currentTimeMillis()))
        }
    }

    /**
     * Starts playback of one file and emits (item id, URL) on playAction. The file is the argument
     * if given, else activeFile, else the item's first stored file; if there is none, it returns
     * with no event and no error.
     */
    fun onPlayClicked(file: MediaFile? = null) {
        viewModelScope.launch {
            _uiState.update { it.copy(isPlayLoading = true) }
            try {
                val currentMedia = mediaDetails.value ?: return@launch
                val currentFile = file ?: activeFile.value?.file ?: mediaFileDao.getFilesByItemId(currentMedia.item.id).firstOrNull() ?: return@launch

                val rawUrl = when (currentFile.source) {
                    com.welsaza.tv.data.db.entities.MediaSource.SMB -> currentFile.path
                    com.welsaza.tv.data.db.entities.MediaSource.DROPBOX -> {
                        try { dropboxRepo.getTemporaryLink(currentFile.path) } catch (e: Exception) { null } ?: currentFile.path
                    }
                    // When the URL does not resolve, the file is marked unavailable, an error is
                    // shown and play is abandoned. The finally block below still clears
                    // isPlayLoading.
                    com.welsaza.tv.data.db.entities.MediaSource.REALDEBRID -> { realdebridRepo.getStreamingUrl(currentFile.path) ?: run { mediaFileDao.update(currentFile.markUnavailable()); _uiState.update { it.copy(isPlayLoading = false, error = "This file is no longer available on Real-Debrid.") }; return@launch } }
                    com.welsaza.tv.data.db.entities.MediaSource.TORBOX -> { torboxRepo.getStreamingUrl(currentFile.path) ?: run { mediaFileDao.update(currentFile.markUnavailable()); _uiState.update { it.copy(isPlayLoading = false, error = "This file is no longer available on TorBox.") }; return@launch } }
                    com.welsaza.tv.data.db.entities.MediaSource.ALLDEBRID -> { alldebridRepo.getStreamingUrl(currentFile.path) ?: run { mediaFileDao.update(currentFile.markUnavailable()); _uiState.update { it.copy(isPlayLoading = false, error = "This file is no longer available on AllDebrid.") }; return@launch } }
                    com.welsaza.tv.data.db.entities.MediaSource.PREMIUMIZE -> { premiumizeRepo.getStreamingUrl(currentFile.path) ?: run { mediaFileDao.update(currentFile.markUnavailable()); _uiState.update { it.copy(isPlayLoading = false, error = "This file is no longer available on Premiumize.") }; return@launch } }
                    com.welsaza.tv.data.db.entities.MediaSource.GOOGLE_DRIVE -> { googleDriveRepo.getStreamingUrl(currentFile.path) }
                    else -> currentFile.path
                }

                // A null Google Drive URL ends here with no event and no error.
                if (rawUrl != null) {
                    _playAction.emit(currentMedia.item.id to rawUrl)
                }
            } finally {
                // Runs on every exit, including the early returns above, so the play spinner
                // clears.
                _uiState.update { it.copy(isPlayLoading = false) }
            }
        }
    }

    /**
     * Plays the extra found by trailer, using its first stored file, and puts the extra's own id
     * in the play event.
     */
    fun onPlayTrailer() {
        viewModelScope.launch {
            val extra = trailer.value ?: return@launch
            // The flag is set only after a trailer is known, so having no trailer never toggles
            // isPlayLoading.
            _uiState.update { it.copy(isPlayLoading = true) }
            try {
                val file = mediaFileDao.getFilesByItemId(extra.id).firstOrNull() ?: return@launch

                val rawUrl = when (file.source) {
                    com.welsaza.tv.data.db.entities.MediaSource.SMB -> file.path
                    com.welsaza.tv.data.db.entities.MediaSource.DROPBOX -> {
                        try { dropboxRepo.getTemporaryLink(file.path) } catch (e: Exception) { null } ?: file.path
                    }
                    // Unlike onPlayClicked, an unresolved debrid URL here neither marks the file
                    // unavailable nor shows an error; playback just does not start.
                    com.welsaza.tv.data.db.entities.MediaSource.REALDEBRID -> realdebridRepo.getStreamingUrl(file.path)
                    com.welsaza.tv.data.db.entities.MediaSource.TORBOX -> torboxRepo.getStreamingUrl(file.path)
                    com.welsaza.tv.data.db.entities.MediaSource.ALLDEBRID -> alldebridRepo.getStreamingUrl(file.path)
                    com.welsaza.tv.data.db.entities.MediaSource.PREMIUMIZE -> premiumizeRepo.getStreamingUrl(file.path)
                    com.welsaza.tv.data.db.entities.MediaSource.GOOGLE_DRIVE -> googleDriveRepo.getStreamingUrl(file.path)
                    else -> file.path
                }

                if (rawUrl != null) {
                    _playAction.emit(extra.id to rawUrl)
                }
            } finally {
                _uiState.update { it.copy(isPlayLoading = false) }
            }
        }
    }

    /**
     * Flips isFavourite in the user's state, creating the state if the user has none for this
     * item.
     */
    fun toggleFavourite() {
        viewModelScope.launch {
            val currentMedia = mediaDetails.value ?: return@launch
            val userId = userPreferencesRepository.getActiveUserId.first() ?: userRepository.initializeDefaultAdminIfNeeded()
            val currentState = currentMedia.userState ?: MediaUserState(userId, currentMedia.item.id)
            mediaUserStateDao.insert(currentState.copy(isFavourite = !currentState.isFavourite))
        }
    }

    fun toggleWatched() {
        viewModelScope.launch {
            val currentMedia = mediaDetails.value ?: return@launch
            val userId = userPreferencesRepository.getActiveUserId.first() ?: userRepository.initializeDefaultAdminIfNeeded()
            val currentState = currentMedia.userState ?: MediaUserState(userId, currentMedia.item.id)
            val newCompleted = !currentState.isCompleted
            // When marking watched, set position to the (positive) duration;
            // when clearing watched, reset position to 0.
            val newPosition = if (newCompleted) (currentState.durationMs?.takeIf { it > 0L } ?: 0L) else 0L
            // Example: with durationMs 5,400,000, marking watched stores position 5,400,000, so
            // watchedPercentage shows 100; clearing stores 0. With no duration or a zero duration,
            // the position is 0 either way.
            mediaUserStateDao.insert(
                currentState.copy(
                    isCompleted = newCompleted,
                    resumePositionMs = newPosition,
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * Marks the item hidden for this user and emits navigateBack only after the insert call
     * returns.
     */
    fun hideItem() {
        viewModelScope.launch {
            val currentMedia = mediaDetails.value ?: return@launch
            val userId = userPreferencesRepository.getActiveUserId.first() ?: userRepository.initializeDefaultAdminIfNeeded()
            val currentState = currentMedia.userState ?: MediaUserState(userId, currentMedia.item.id)
            mediaUserStateDao.insert(currentState.copy(isHidden = true))
            _navigateBack.emit(Unit)
        }
    }

    /**
     * Reverses hideItem but does not navigate.
     */
    fun unhideItem() {
        viewModelScope.launch {
            val currentMedia = mediaDetails.value ?: return@launch
            val userId = userPreferencesRepository.getActiveUserId.first() ?: userRepository.initializeDefaultAdminIfNeeded()
            val currentState = currentMedia.userState ?: MediaUserState(userId, currentMedia.item.id)
            mediaUserStateDao.insert(currentState.copy(isHidden = false))
        }
    }

    /**
     * Deletes the item by id, then emits navigateBack.
     */
    fun deleteItem() {
        viewModelScope.launch {
            val currentMedia = mediaDetails.value ?: return@launch
            mediaItemDao.deleteById(currentMedia.item.id)
            _navigateBack.emit(Unit)
        }
    }

    /**
     * Steps run in order: the identity and metadata-source writes land before refreshSingleItem,
     * the collection sync then reads the metadata the refresh left behind, and
     * metadataRefreshComplete is emitted last.
     */
    fun resetMetadata() {
        viewModelScope.launch {
            _uiState.update { it.copy(isResettingMetadata = true) }
            try {
                // A missing item returns early without the completion event, and the finally block
                // still clears isResettingMetadata.
                val media = mediaItemDao.getById(mediaItemId) ?: return@launch
                // Reset the identity source to AUTO so the item is treated as unidentified again.
                mediaItemDao.update(media.copy(identitySource = com.welsaza.tv.data.db.entities.IdentitySource.AUTO))
                val metadata = mediaMetadataDao.getById(mediaItemId)
                if (metadata != null) {
                    // Manually overridden metadata (NFO or USER) is demoted to TMDB so that the
                    // refresh below may overwrite it.
                    if (metadata.metadataSource == com.welsaza.tv.data.db.entities.MetadataSource.USER ||
                        metadata.metadataSource == com.welsaza.tv.data.db.entities.MetadataSource.NFO) {
                        // tmdbId is cleared along with the source change; metadata whose source is
                        // already TMDB is left untouched before the refresh.
                        mediaMetadataDao.insert(metadata.copy(tmdbId = null, metadataSource = com.welsaza.tv.data.db.entities.MetadataSource.TMDB))
                    }
                }
                syncManager.refreshSingleItem(mediaItemId)

                syncCollectionIfMovie()

                _metadataRefreshComplete.emit(Unit)
            } finally {
                _uiState.update { it.copy(isResettingMetadata = false) }
            }
        }
    }
}
