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
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.SyncManager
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
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

/**
 * Holds the injected repositories, daos and managers, plus the state flows for settings UI state,
 * health statuses, library counts, sources and user preferences.
 */
@HiltViewModel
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
    internal val userSettingsDao: UserSettingsDao,
    private val syncManager: SyncManager,
    private val webDavAuthInterceptor: WebDavAuthInterceptor,
    private val smbRepo: SmbRepo,
    private val webDavRepo: WebDavRepo,
    private val traktRepository: TraktRepository,
    private val workManager: WorkManager,
) : ViewModel() {
    /**
     * There is a single entry, so fromCode returns ENGLISH for every input, whether the code
     * matches or not.
     */
    enum class MetadataLanguage(val code: String) {
        ENGLISH("en-EN");

        companion object {
            fun fromCode(code: String): MetadataLanguage {
                return values().find { it.code == code } ?: ENGLISH
            }
        }
    }
    /**
     * code is the value stored in preferences, while iso639Code is the two-letter language. Both
     * English variants share "en", so an entry cannot be found uniquely from iso639Code alone.
     */
    enum class SubtitleLanguage(val code: String, val displayName: String, val iso639Code: String) {
        ENGLISH_UK("en.gb", "English (UK)", "en"),
        ENGLISH_US("en.us", "English (US)", "en"),
        SPANISH("es", "Spanish", "es"),
        FRENCH("fr", "French", "fr"),
        GERMAN("de", "German", "de"),
        ITALIAN("it", "Italian", "it"),
        PORTUGUESE("pt", "Portuguese", "pt"),
        RUSSIAN("ru", "Russian", "ru"),
        JAPANESE("ja", "Japanese", "ja"),
        KOREAN("ko", "Korean", "ko"),
        CHINESE("zh", "Chinese", "zh"),
        ARABIC("ar", "Arabic", "ar"),
        DUTCH("nl", "Dutch", "nl"),
        POLISH("pl", "Polish", "pl"),
        CZECH("cs", "Czech", "cs"),
        HUNGARIAN("hu", "Hungarian", "hu"),
        TURKISH("tr", "Turkish", "tr"),
        GREEK("el", "Greek", "el"),
        CROATIAN("hr", "Croatian", "hr"),
        SWEDISH("sv", "Swedish", "sv"),
        DANISH("da", "Danish", "da"),
        NORWEGIAN("no", "Norwegian", "no"),
        BULGARIAN("bg", "Bulgarian", "bg"),
        ROMANIAN("ro", "Romanian", "ro"),
        SLOVENIAN("sl", "Slovenian", "sl");
        companion object {
            /**
             * Unknown, empty or outdated stored codes fall back to ENGLISH_UK rather than failing.
             */
            fun fromCode(code: String): SubtitleLanguage {
                return values().find { it.code == code } ?: ENGLISH_UK
            }
            
            /**
             * Ordering is by displayName, not declaration order. For example, "Chinese" sorts
             * before "Croatian", and "English (UK)" sorts before "English (US)".
             */
            fun getAllSorted(): List<SubtitleLanguage> {
                return values().sortedBy { it.displayName }
            }
        }
    }
    /**
     * MULTI and ALL are selection modes rather than languages, and their iso639Code values are not
     * real language codes. The remaining entries mirror SubtitleLanguage.
     */
    enum class AudioLanguage(val code: String, val displayName: String, val iso639Code: String) {
        MULTI("multi", "Original Language", "multi"),
        ALL("all", "All", "all"),
        ENGLISH_UK("en.gb", "English (UK)", "en"),
        ENGLISH_US("en.us", "English (US)", "en"),
        SPANISH("es", "Spanish", "es"),
        FRENCH("fr", "French", "fr"),
        GERMAN("de", "German", "de"),
        ITALIAN("it", "Italian", "it"),
        PORTUGUESE("pt", "Portuguese", "pt"),
        RUSSIAN("ru", "Russian", "ru"),
        JAPANESE("ja", "Japanese", "ja"),
        KOREAN("ko", "Korean", "ko"),
        CHINESE("zh", "Chinese", "zh"),
        ARABIC("ar", "Arabic", "ar"),
        DUTCH("nl", "Dutch", "nl"),
        POLISH("pl", "Polish", "pl"),
        CZECH("cs", "Czech", "cs"),
        HUNGARIAN("hu", "Hungarian", "hu"),
        TURKISH("tr", "Turkish", "tr"),
        GREEK("el", "Greek", "el"),
        CROATIAN("hr", "Croatian", "hr"),
        SWEDISH("sv", "Swedish", "sv"),
        DANISH("da", "Danish", "da"),
        NORWEGIAN("no", "Norwegian", "no"),
        BULGARIAN("bg", "Bulgarian", "bg"),
        ROMANIAN("ro", "Romanian", "ro"),
        SLOVENIAN("sl", "Slovenian", "sl");
        companion object {
            /**
             * Unknown or empty codes fall back to MULTI.
             */
            fun fromCode(code: String): AudioLanguage {
                return values().find { it.code == code } ?: MULTI
            }
            
            /**
             * MULTI and ALL are pinned to the top in that order, and the rest follow
             * alphabetically: "Original Language", "All", "Arabic", "Bulgarian", and so on.
             */
            fun getAllSorted(): List<AudioLanguage> {
                val special = listOf(MULTI, ALL)
                val regular = values().filter { it != MULTI && it != ALL }.sortedBy { it.displayName }
                return special + regular
            }
        }
    }

    /**
     * Only this class writes the state; the UI sees the read-only view exposed below.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()
    /**
     * This is Compose state rather than a flow, so reading it during composition schedules a
     * recomposition when it changes. Null means no focus request is pending.
     */
    var pendingUserFocusKey by mutableStateOf<String?>(null)

    /**
     * Each health status starts from its default-constructed value until a check updates it.
     */
    private val _dropboxHealthStatus = MutableStateFlow(DropboxHealthStatus())
    val dropboxHealthStatus: StateFlow<DropboxHealthStatus> = _dropboxHealthStatus.asStateFlow()
    
    private val _torboxHealthStatus = MutableStateFlow(TorboxHealthStatus())
    val torboxHealthStatus: StateFlow<TorboxHealthStatus> = _torboxHealthStatus.asStateFlow()
    
    private val _alldebridHealthStatus = MutableStateFlow(AlldebridHealthStatus())
    val alldebridHealthStatus: StateFlow<AlldebridHealthStatus> = _alldebridHealthStatus.asStateFlow()
    
    private val _premiumizeHealthStatus = MutableStateFlow(PremiumizeHealthStatus())
    val premiumizeHealthStatus: StateFlow<PremiumizeHealthStatus> = _premiumizeHealthStatus.asStateFlow()
    
    private val _googleDriveHealthStatus = MutableStateFlow(GoogleDriveHealthStatus())
    val googleDriveHealthStatus: StateFlow<GoogleDriveHealthStatus> = _googleDriveHealthStatus.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps the query alive for 5 seconds after the last collector leaves,
     * so a brief resubscription, such as a configuration change, reuses it instead of restarting
     * it. Until the first emission, collectors see the empty list.
     */
    val hiddenItems = mediaItemDao.getHiddenItems()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val itemsWithoutMetadata = mediaItemDao.streamNoMetadataItems()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val unavailableItems = mediaItemDao.streamUnavailableItems()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Counts start at 0 until the first query result arrives, so a 0 in the UI can mean either
     * "not loaded yet" or "empty library".
     */
    val libraryCount: StateFlow<Int> = mediaItemDao.streamVisibleLibraryCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * The type strings "movie", "tv_show" and "episode" must exactly match the type values the dao
     * query filters on. A mismatch gives a silent count of 0.
     */
    val movieCount: StateFlow<Int> = mediaItemDao.streamVisibleMediaCountByType("movie")
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val showCount: StateFlow<Int> = mediaItemDao.streamVisibleMediaCountByType("tv_show")
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val episodeCount: StateFlow<Int> = mediaItemDao.streamVisibleMediaCountByType("episode")
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val metadataCount: StateFlow<Int> = mediaMetadataV2Dao.streamCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val allEnabledFolders: StateFlow<List<SyncedFolderV2>> = syncedFolderV2Dao.streamAllEnabledFolders()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val users: StateFlow<List<User>> = userSessionRepository.users
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val currentUser: StateFlow<User?> = userSessionRepository.currentUser
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Eagerly starts collecting when the ViewModel is created and keeps collecting until
     * viewModelScope is cleared. The refresh state therefore keeps updating even while no screen
     * is observing it.
     */
    val isRefreshingMetadata = syncManager.isMetadataRefreshRunning
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val refreshProgress = syncManager.refreshProgress
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    val refreshTotal = syncManager.refreshTotal
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * flatMapLatest cancels the settings query for the previous user as soon as the current user
     * changes, so rows from a user who is no longer current are never emitted. With no user it
     * emits a single null. This flow is not shared with stateIn, so each collector starts its own
     * query chain.
     */
    private val currentUserSettings: Flow<UserSettings?> = userSessionRepository.currentUser
        .flatMapLatest { user ->
            if (user == null) {
                flowOf(null)
            } else {
                userSettingsDao.observeByUserId(user.id)
            }
        }

    val groupMoviesInCollections = userPreferencesRepository.groupMoviesInCollections
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val isDropboxConnected = userPreferencesRepository.isDropboxConnected
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val isRealdebridConnected = userPreferencesRepository.isRealdebridConnected
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * "Free" is only a placeholder until the stored plan is read. The other plan values use the
     * same placeholder, and the expiration values start as an empty string.
     */
    val realdebridUserType = userPreferencesRepository.realdebridUserType
        .stateIn(viewModelScope, SharingStarted.Eagerly, "Free")

    val isTorboxConnected = userPreferencesRepository.isTorboxConnected
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val torboxUserPlan = userPreferencesRepository.torboxUserPlan
        .stateIn(viewModelScope, SharingStarted.Eagerly, "Free")

    val isAlldebridConnected = userPreferencesRepository.isAlldebridConnected
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val alldebridUserPlan = userPreferencesRepository.alldebridUserPlan
        .stateIn(viewModelScope, SharingStarted.Eagerly, "Free")

    val alldebridUserExpiration = userPreferencesRepository.alldebridUserExpiration
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    /**
     * The show-in-library flags default to true, so a source's items are visible until a stored
     * false is read.
     */
    val showAlldebridInLibrary = userPreferencesRepository.showAlldebridInLibrary
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val isPremiumizeConnected = userPreferencesRepository.isPremiumizeConnected
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val premiumizeUserPlan = userPreferencesRepository.premiumizeUserPlan
        .stateIn(viewModelScope, SharingStarted.Eagerly, "Free")

    val showPremiumizeInLibrary = userPreferencesRepository.showPremiumizeInLibrary
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val isTraktConnected = userPreferencesRepository.isTraktConnected
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val traktUsername = userPreferencesRepository.traktUsername
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    val traktAvatarUrl = userPreferencesRepository.traktAvatarUrl
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    val traktScrobbleAllUsers = userPreferencesRepository.traktScrobbleAllUsers
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val showTorboxInLibrary = userPreferencesRepository.showTorboxInLibrary
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val realdebridUserExpiration = userPreferencesRepository.realdebridUserExpiration
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    /**
     * The initial null is shown before the first stored value arrives.
     */
    val realdebridApiKey = userPreferencesRepository.realdebridApiKey
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val showDropboxInLibrary = userPreferencesRepository.showDropboxInLibrary
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val showRealdebridInLibrary = userPreferencesRepository.showRealdebridInLibrary
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val localNetworkSources = userPreferencesRepository.localNetworkSources
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val localStorageSources = userPreferencesRepository.localStorageSources
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Sources are null until the repository first emits, so the UI must treat null as "not loaded
     * or not configured".
     */
    val dropboxSource = mediaSourceRepository.dropboxSource
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val realdebridSource = mediaSourceRepository.realdebridSource
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val torboxSource = mediaSourceRepository.torboxSource
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val alldebridSource = mediaSourceRepository.alldebridSource
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val premiumizeSource = mediaSourceRepository.premiumizeSource
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val googleDriveSource = mediaSourceRepository.googleDriveSource
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val isGoogleDriveConnected = userPreferencesRepository.isGoogleDriveConnected
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val layoutViewType = userPreferencesRepository.layoutViewType
        .stateIn(viewModelScope, SharingStarted.Eagerly, LayoutViewType.GRID)

    val audioPassthroughMode = userPreferencesRepository.audioPassthroughMode
        .stateIn(viewModelScope, SharingStarted.Eagerly, AudioPassthroughMode.AUTO)

    val autoFrameRateMode = userPreferencesRepository.autoFrameRateMode
        .stateIn(viewModelScope, SharingStarted.Eagerly, AutoFrameRateMode.OFF)

    val autoSkipSegments = userPreferencesRepository.autoSkipSegments
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val autoPlayNext = userPreferencesRepository.autoPlayNext
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val displayPlayerStats = userPreferencesRepository.displayPlayerStats
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val disableDolbyVisionProfile7 = userPreferencesRepository.disableDolbyVisionProfile7
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val hideAdditionalDetailsData = userPreferencesRepository.hideAdditionalDetailsData
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val autoRefreshLibrary = userPreferencesRepository.autoRefreshLibrary
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val keepUnavailableItems = userPreferencesRepository.keepUnavailableItems
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val prioritizeLocalArtwork = userPreferencesRepository.prioritizeLocalArtwork
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Unlike the subtitle and audio defaults, this default comes from the enum, so it stays in
     * step with MetadataLanguage automatically.
     */
    val preferredMetadataLanguage = userPreferencesRepository.preferredMetadataLanguage
        .stateIn(viewModelScope, SharingStarted.Eagerly, MetadataLanguage.ENGLISH.code)

    /**
     * This literal must stay equal to SubtitleLanguage.ENGLISH_UK.code, which is also the fromCode
     * fallback. Otherwise the default and the fallback would select different entries.
     */
    val preferredSubtitleLanguage = userPreferencesRepository.preferredSubtitleLanguage
        .stateIn(viewModelScope, SharingStarted.Eagerly, "en.gb")

    /**
     * This literal must stay equal to AudioLanguage.MULTI.code, which is also the fromCode
     * fallback.
     */
    val preferredAudioLanguage = userPreferencesRepository.preferredAudioLanguage
        .stateIn(viewModelScope, SharingStarted.Eagerly, "multi")

    val subtitlesEnabledByDefault = userPreferencesRepository.subtitlesEnabledByDefault
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

}
