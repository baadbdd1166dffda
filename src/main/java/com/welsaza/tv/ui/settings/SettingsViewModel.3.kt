package com.welsaza.tv.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.welsaza.tv.data.AudioPassthroughMode
import com.welsaza.tv.data.AutoFrameRateMode
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.NoMetadataItem
import com.welsaza.tv.data.db.models.UnavailableItem
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.data.sync.SyncProgress
import com.welsaza.tv.source.alldebrid.AlldebridRepo
import com.welsaza.tv.source.dropbox.DropboxAuthManager
import com.welsaza.tv.source.dropbox.DropboxRepo
import com.welsaza.tv.source.googledrive.GoogleDriveRepo
import com.welsaza.tv.source.premiumize.PremiumizeRepo
import com.welsaza.tv.source.realdebrid.RealdebridRepo
import com.welsaza.tv.source.smb.CredentialsManager
import com.welsaza.tv.source.smb.SmbRepo
import com.welsaza.tv.source.torbox.TorboxRepo
import com.welsaza.tv.source.trakt.TraktRepository
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor
import com.welsaza.tv.source.webdav.WebDavRepo
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

// Settings state: the flows observed by the settings screens, derived from repositories and DAOs.
class SettingsViewModel @Inject constructor(
    private val dropboxRepo: DropboxRepo,
    private val realdebridRepo: RealdebridRepo,
    private val torboxRepo: TorboxRepo,
    private val alldebridRepo: AlldebridRepo,
    private val premiumizeRepo: PremiumizeRepo,
    private val googleDriveRepo: GoogleDriveRepo,
    private val authManager: DropboxAuthManager,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaSourceRepository: MediaSourceRepository,
    private val credentialsManager: CredentialsManager,
    private val userRepository: UserRepository,
    private val userSessionRepository: UserSessionRepository,
    private val mediaItemDao: MediaItemDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val mediaUserStateDao: MediaUserStateDao,
    private val syncedFolderV2Dao: SyncedFolderV2Dao,
    private val userSettingsDao: UserSettingsDao,
    private val syncManager: SyncManager,
    private val webDavAuthInterceptor: WebDavAuthInterceptor,
    private val smbRepo: SmbRepo,
    private val webDavRepo: WebDavRepo,
    private val traktRepository: TraktRepository,
    private val workManager: WorkManager
) : ViewModel() {

    /**
     * The mutable state stays private, and collectors only get the read-only StateFlow view.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * This is Compose snapshot state rather than a flow, read and written directly by the UI. Null
     * means no focus target is pending.
     */
    var pendingUserFocusKey: String? by mutableStateOf(null)


    /**
     * Each health status starts as NotConnected and only changes when something in this ViewModel
     * writes to its private MutableStateFlow.
     */
    private val _dropboxHealthStatus = MutableStateFlow<DropboxHealthStatus>(DropboxHealthStatus.NotConnected)
    val dropboxHealthStatus = _dropboxHealthStatus.asStateFlow()

    private val _torboxHealthStatus = MutableStateFlow<TorboxHealthStatus>(TorboxHealthStatus.NotConnected)
    val torboxHealthStatus = _torboxHealthStatus.asStateFlow()

    private val _alldebridHealthStatus = MutableStateFlow<AlldebridHealthStatus>(AlldebridHealthStatus.NotConnected)
    val alldebridHealthStatus = _alldebridHealthStatus.asStateFlow()

    private val _premiumizeHealthStatus = MutableStateFlow<PremiumizeHealthStatus>(PremiumizeHealthStatus.NotConnected)
    val premiumizeHealthStatus = _premiumizeHealthStatus.asStateFlow()

    private val _googleDriveHealthStatus = MutableStateFlow<GoogleDriveHealthStatus>(GoogleDriveHealthStatus.NotConnected)
    val googleDriveHealthStatus = _googleDriveHealthStatus.asStateFlow()


    /**
     * WhileSubscribed(5_000) keeps the upstream query alive for 5 s after the last collector
     * leaves. Quick navigation or a configuration change therefore reuses the running query
     * instead of restarting it, and the last value is kept for the next subscriber.
     */
    val hiddenItems: StateFlow<List<LogicalMediaItem>> =
        mediaItemDao.observeHiddenItems()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val itemsWithoutMetadata: StateFlow<List<NoMetadataItem>> =
        mediaItemDao.observeItemsWithoutMetadata()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val unavailableItems: StateFlow<List<UnavailableItem>> =
        mediaItemDao.observeUnavailableItems()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Stats flows
    val libraryCount: StateFlow<Int> = 
        mediaItemDao.observeTotalCount()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    
    /**
     * The counts start at 0 until the first query result arrives, so an empty library and a query
     * still loading look the same.
     */
    val movieCount: StateFlow<Int> =
        mediaItemDao.observeMovieCount()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    val showCount: StateFlow<Int> =
        mediaItemDao.observeShowCount()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    val episodeCount: StateFlow<Int> =
        mediaItemDao.observeEpisodeCount()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    
    val metadataCount: StateFlow<Int> = 
        mediaMetadataV2Dao.observeMetadataCount()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    val allEnabledFolders: StateFlow<List<SyncedFolderV2>> =
        syncedFolderV2Dao.getAllEnabledFolders()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val users: StateFlow<List<User>> = userRepository.getAllUsers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    
    /**
     * getCurrentUser() already returns a StateFlow, so it is exposed as is and not re-shared with
     * stateIn.
     */
    val currentUser: StateFlow<User?> = userSessionRepository.currentUser
    
    /**
     * Scanning counts as refreshing here, but refreshProgress and refreshTotal are null during
     * Scanning. A true value therefore does not guarantee a count to show.
     */
    val isRefreshingMetadata: StateFlow<Boolean> = syncManager.getSyncProgress()
        .map { 
            it is SyncProgress.FetchingMetadata || 
                    it is SyncProgress.RefreshingMetadata ||
                    it is SyncProgress.Scanning
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * The map yields Int?, so this flow holds null whenever the sync is not in a metadata phase,
     * including during Scanning. The 0 is only the value seen before the first progress emission.
     */
    private val refreshProgress = syncManager.getSyncProgress()
        .map { 
            when (it) {
                is SyncProgress.FetchingMetadata -> it.current
                is SyncProgress.RefreshingMetadata -> it.current
                else -> null
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /**
     * Follows the same rules as refreshProgress. Reading it next to refreshProgress can briefly
     * mix values from two emissions, for example a current from one phase with a total from the
     * next.
     */
    private val refreshTotal = syncManager.getSyncProgress()
        .map { 
            when (it) {
                is SyncProgress.FetchingMetadata -> it.total
                is SyncProgress.RefreshingMetadata -> it.total
                else -> null
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)


    /**
     * flatMapLatest cancels the previous user's settings query whenever the current user changes,
     * so a late row for the old user cannot leak into the new user's values. This flow never emits
     * null. With no user it emits UserSettings(userId = 0), and a user with no stored row gets an
     * in-memory default carrying that user's id. Neither default is written back to the database.
     */
    private val currentUserSettings: Flow<UserSettings> = userSessionRepository.currentUser
        .flatMapLatest {
            if (it == null) {
                // 0 is the userId used only for this in-memory default when no user exists.
                flowOf(UserSettings(userId = 0)) // Default user when none exists
            } else {
                // A missing row for this user is replaced by defaults carrying the user's own id.
                userSettingsDao.observeUserSettings(it.id)
                    .map { settings -> settings ?: UserSettings(userId = it.id) }
            }
        }

    /**
     * Flows built on currentUserSettings are per user and follow user switches. Flows built on
     * userPreferencesRepository are not tied to the current user.
     */
    val groupMoviesInCollections: StateFlow<Boolean> = currentUserSettings
        .map { it?.groupMoviesInCollections ?: true }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)


    /**
     * The false initial value is shown until the stored preference is first read, so the screen
     * can briefly report Dropbox as disconnected.
     */
    val isDropboxConnected: StateFlow<Boolean> = userPreferencesRepository.getGetIsDropboxConnected()

        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val isRealdebridConnected: StateFlow<Boolean> = userPreferencesRepository.getGetIsRealdebridConnected()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val realdebridUserType: StateFlow<String?> = userPreferencesRepository.getGetRealdebridUserType()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val isTorboxConnected: StateFlow<Boolean> = userPreferencesRepository.getGetIsTorboxConnected()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val torboxUserPlan: StateFlow<String?> = userPreferencesRepository.getGetTorboxUserPlan()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val isAlldebridConnected: StateFlow<Boolean> = userPreferencesRepository.getGetIsAlldebridConnected()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val alldebridUserPlan: StateFlow<String?> = userPreferencesRepository.getGetAlldebridUserPlan()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val alldebridUserExpiration: StateFlow<String?> = userPreferencesRepository.getGetAlldebridUserExpiration()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * The show-in-library flags start as true, so a source stays visible until the stored
     * preference says otherwise.
     */
    val showAlldebridInLibrary: StateFlow<Boolean> = userPreferencesRepository.getGetShowAlldebridInLibrary()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val isPremiumizeConnected: StateFlow<Boolean> = userPreferencesRepository.getGetIsPremiumizeConnected()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val premiumizeUserPlan: StateFlow<String?> = userPreferencesRepository.getGetPremiumizeUserPlan()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val showPremiumizeInLibrary: StateFlow<Boolean> = userPreferencesRepository.getGetShowPremiumizeInLibrary()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val isTraktConnected: StateFlow<Boolean> = userPreferencesRepository.isTraktConnected()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val traktUsername: StateFlow<String?> = userPreferencesRepository.getGetTraktUsername()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val traktAvatarUrl: StateFlow<String?> = userPreferencesRepository.getGetTraktAvatarUrl()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val traktScrobbleAllUsers: StateFlow<Boolean> = userPreferencesRepository.getGetTraktScrobbleAllUsers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val showTorboxInLibrary: StateFlow<Boolean> = userPreferencesRepository.getGetShowTorboxInLibrary()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val realdebridUserExpiration: StateFlow<String?> = userPreferencesRepository.getGetRealdebridUserExpiration()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val realdebridApiKey: StateFlow<String?> = userPreferencesRepository.getGetRealDebridApiKey()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val showDropboxInLibrary: StateFlow<Boolean> = userPreferencesRepository.getGetShowDropboxInLibrary()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val showRealdebridInLibrary: StateFlow<Boolean> = userPreferencesRepository.getGetShowRealdebridInLibrary()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    /**
     * Each of these source flows calls getAllSources() on its own, so every one is a separate
     * upstream subscription with its own filter. Only SMB, WEBDAV and WEBDAVS count as network
     * sources.
     */
    val localNetworkSources: StateFlow<List<SourceInstance>> = mediaSourceRepository.allSources
        .map { sources -> sources.filter { it.type == SourceType.SMB || it.type == SourceType.WEBDAV || it.type == SourceType.WEBDAVS } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val localStorageSources: StateFlow<List<SourceInstance>> = mediaSourceRepository.allSources
        .map { sources -> sources.filter { it.type == SourceType.LOCAL } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Only the first DROPBOX source in list order is exposed, and any further one is ignored. It
     * is null when there is none. The other single-source flows below follow the same rule for
     * their types.
     */
    val dropboxSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.type == SourceType.DROPBOX } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val realdebridSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.type == SourceType.REALDEBRID } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val torboxSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.type == SourceType.TORBOX } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val alldebridSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.type == SourceType.ALLDEBRID } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val premiumizeSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.type == SourceType.PREMIUMIZE } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val googleDriveSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.type == SourceType.GOOGLE_DRIVE } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val isGoogleDriveConnected: StateFlow<Boolean> = userPreferencesRepository.getGetIsGoogleDriveConnected()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * LIST is the layout shown until the current user's settings arrive.
     */
    val layoutViewType: StateFlow<LayoutViewType> = currentUserSettings
        .map { it?.layoutViewType ?: LayoutViewType.LIST }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LayoutViewType.LIST)

    val audioPassthroughMode: StateFlow<AudioPassthroughMode> = userPreferencesRepository.getGetAudioPassthroughMode()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AudioPassthroughMode.AUTO)

    /**
     * AUTO is the initial value for both passthrough and frame-rate mode until the stored
     * preference is read.
     */
    val autoFrameRateMode: StateFlow<AutoFrameRateMode> = userPreferencesRepository.getGetAutoFrameRateMode()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AutoFrameRateMode.AUTO)

    val autoSkipSegments: StateFlow<Boolean> = currentUserSettings
        .map { it?.autoSkipSegments ?: false }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val autoPlayNext: StateFlow<Boolean> = currentUserSettings
        .map { it?.autoPlayNext ?: false }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val displayPlayerStats: StateFlow<Boolean> = currentUserSettings
        .map { it?.displayPlayerStats ?: false }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val disableDolbyVisionProfile7: StateFlow<Boolean> = userPreferencesRepository.getGetDisableDolbyVisionProfile7()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val hideAdditionalDetailsData: StateFlow<Boolean> = userPreferencesRepository.getGetHideAdditionalDetailsData()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val autoRefreshLibrary: StateFlow<Boolean> = userPreferencesRepository.getGetAutoRefreshLibrary()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val keepUnavailableItems: StateFlow<Boolean> = userPreferencesRepository.getGetKeepUnavailableItems()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val prioritizeLocalArtwork: StateFlow<Boolean> = currentUserSettings
        .map { it?.prioritizeLocalArtwork ?: true }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)


    /**
     * The metadata language is read from userPreferencesRepository, while the subtitle and audio
     * languages below come from the current user's settings. Switching users changes those two but
     * not this one.
     */
    val preferredMetadataLanguage: StateFlow<String?> = userPreferencesRepository.getGetPreferredMetadataLanguage()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Null means no preferred subtitle language is set, and it is also the value before the first
     * settings emission.
     */
    val preferredSubtitleLanguage: StateFlow<String?> = currentUserSettings
        .map { it?.preferredSubtitleLanguage }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val preferredAudioLanguage: StateFlow<String?> = currentUserSettings
        .map { it?.preferredAudioLanguage }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val subtitlesEnabledByDefault: StateFlow<Boolean> = currentUserSettings
        .map { it?.subtitlesEnabledByDefault ?: false }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block has to
     * stay below every property above. If it moved up, the calls here would run while those flows
     * and backing fields are still null. The calls run once per ViewModel instance, at
     * construction, whether or not any screen is collecting yet.
     */
    init {
        checkAuthStatus()
        fetchRealdebridUser()
        fetchTorboxUser()
        fetchAlldebridUser()
        ensureTraktPeriodicSync()
        
    }

}
