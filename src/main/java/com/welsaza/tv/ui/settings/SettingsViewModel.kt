/*
 * Backs the settings screens with read-only StateFlows plus action methods that write through
 * repositories, DAOs, the sync manager and WorkManager. Most values are repository or DAO flows
 * turned into StateFlows with stateIn: per-user ones all derive from currentUserSettings, which
 * follows the session user, and device-wide ones come straight from user preferences. Dropbox,
 * TorBox, Alldebrid, Premiumize and Google Drive each own a private health StateFlow that their
 * check method sets, and the same outcome is saved as the source's connection status. When asked
 * to wipe items, disconnect and delete methods remove the source's items before its row, then
 * sweep orphans and clean the library. Construction reads the auth state, refreshes stored account
 * details for Real-Debrid, TorBox and Alldebrid, and schedules Trakt history sync when Trakt is
 * connected and a user is signed in.
 */
package com.welsaza.tv.ui.settings

import android.util.Log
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
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.LibraryLayout
import com.welsaza.tv.data.db.entities.MediaUserState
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
import com.welsaza.tv.data.sync.cancelTraktPeriodicHistorySync
import com.welsaza.tv.data.sync.scheduleTraktPeriodicHistorySync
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
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val TAG = "SettingsViewModel"

// Settings state: the flows observed by the settings screens, derived from repositories and DAOs.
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
    private val workManager: WorkManager
) : ViewModel() {

    /**
     * Has one entry, so fromCode returns ENGLISH for every input; its code uses a hyphen, unlike
     * the dotted English codes in the subtitle and audio enums.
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
     * Each entry carries three forms: code is what fromCode matches, displayName drives
     * getAllSorted, and iso639Code is the bare language. Both English entries share iso639Code
     * "en", so the UK and US choice cannot be told apart from iso639Code alone.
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
             * Matching is exact and case-sensitive: "en.us" gives ENGLISH_US, but "EN.US" or any
             * unknown code gives ENGLISH_UK.
             */
            fun fromCode(code: String): SubtitleLanguage {
                return values().find { it.code == code } ?: ENGLISH_UK
            }
            
            /**
             * Orders by displayName only, so the list starts with Arabic and ends with Turkish,
             * and English (UK) sorts before English (US); each call builds a new list.
             */
            fun getAllSorted(): List<SubtitleLanguage> {
                return values().sortedBy { it.displayName }
            }
        }
    }
    /**
     * Mirrors SubtitleLanguage with two extra entries first: MULTI and ALL, whose code and
     * iso639Code hold "multi" and "all" rather than language codes.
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
            fun fromCode(code: String): AudioLanguage {
                // Unknown codes fall back to MULTI here, whereas SubtitleLanguage.fromCode falls
                // back to ENGLISH_UK.
                return values().find { it.code == code } ?: MULTI
            }
            
            fun getAllSorted(): List<AudioLanguage> {
                // MULTI then ALL are pinned to the head of the list in that order, and only the
                // other 25 entries are sorted by displayName.
                val special = listOf(MULTI, ALL)
                val regular = values().filter { it != MULTI && it != ALL }.sortedBy { it.displayName }
                return special + regular
            }
        }
    }



    /**
     * checkAuthStatus is the only method in this class that updates this state; screens read it
     * through uiState.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * Compose snapshot state rather than a StateFlow, so a composable that reads it recomposes
     * when it is set, and the UI can write it without a method call.
     */
    var pendingUserFocusKey: String? by mutableStateOf(null)


    /**
     * All five health StateFlows start as NotConnected and change only when their check or
     * disconnect method sets them, so the screen shows NotConnected until a check has run.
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
     * WhileSubscribed(5_000) keeps the DAO query alive for five seconds after the last collector
     * leaves, so a short configuration change does not restart it; emptyList() is what collectors
     * see before the first result. The flows below reuse this pattern with their own initial
     * values.
     */
    val hiddenItems: StateFlow<List<LogicalMediaItem>> =
        mediaItemDao.getHiddenItems()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val itemsWithoutMetadata: StateFlow<List<NoMetadataItem>> =
        mediaItemDao.streamNoMetadataItems()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val unavailableItems: StateFlow<List<UnavailableItem>> =
        mediaItemDao.streamUnavailableItems()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Stats flows
    val libraryCount: StateFlow<Int> = 
        mediaItemDao.streamVisibleLibraryCount()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    
    /**
     * The type strings "movie", "tv_show" and "episode" go unchanged into the same DAO query, so
     * they must match the type values that query filters on.
     */
    val movieCount: StateFlow<Int> =
        mediaItemDao.streamVisibleMediaCountByType("movie")
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    val showCount: StateFlow<Int> =
        mediaItemDao.streamVisibleMediaCountByType("tv_show")
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    val episodeCount: StateFlow<Int> =
        mediaItemDao.streamVisibleMediaCountByType("episode")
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
     * Reuses the session repository's StateFlow directly instead of wrapping it in stateIn, so its
     * value does not depend on this view model having subscribers.
     */
    val currentUser: StateFlow<User?> = userSessionRepository.currentUser
    
    /**
     * Refresh flag, progress and total are three separate flows; progress and total both start at
     * 0, so a ratio of the two has a zero divisor until the sync manager emits a total.
     */
    val isRefreshingMetadata: StateFlow<Boolean> = syncManager.isMetadataRefreshRunning
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val refreshProgress: StateFlow<Int> = syncManager.refreshProgress
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    val refreshTotal: StateFlow<Int> = syncManager.refreshTotal
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /**
     * flatMapLatest cancels the previous user's settings query whenever the current user changes,
     * so a late row for the old user cannot leak into the new user's values. This flow never emits
     * null. With no user it emits UserSettings(userId = "0"), and a user with no stored row gets an
     * in-memory default carrying that user's id. Neither default is written back to the database.
     */
    private val currentUserSettings: Flow<UserSettings> = userSessionRepository.currentUser
        .flatMapLatest {
            if (it == null) {
                flowOf(UserSettings(userId = "0")) // Default user when none exists
            } else {
                userSettingsDao.observeUserSettings(it.id)
                    .map { settings -> settings ?: UserSettings(userId = it.id) }
            }
        }

    /**
     * Shows true until currentUserSettings first emits; after that the value comes from the stored
     * row or the in-memory default for the user.
     */
    val groupMoviesInCollections: StateFlow<Boolean> = currentUserSettings
        .map { it?.groupMoviesInCollections ?: true }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)


    /**
     * Connection flags mirror the stored preference, not a live probe; each health check reads the
     * same preference first and skips probing when it is false.
     */
    val isDropboxConnected: StateFlow<Boolean> = userPreferencesRepository.getIsDropboxConnected

        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val isRealdebridConnected: StateFlow<Boolean> = userPreferencesRepository.getIsRealdebridConnected
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Holds the label written by fetchRealdebridUser, such as "Premium account" or "Expired",
     * rather than the raw account type.
     */
    val realdebridUserType: StateFlow<String?> = userPreferencesRepository.getRealdebridUserType
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val isTorboxConnected: StateFlow<Boolean> = userPreferencesRepository.getIsTorboxConnected
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Holds the "<plan name> account" text written by fetchTorboxUser; that method also stores an
     * expiration, which is not exposed as a flow here.
     */
    val torboxUserPlan: StateFlow<String?> = userPreferencesRepository.getTorboxUserPlan
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val isAlldebridConnected: StateFlow<Boolean> = userPreferencesRepository.getIsAlldebridConnected
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Plan and expiration text come from AlldebridRepo's describePlan and formatExpiration via
     * fetchAlldebridUser.
     */
    val alldebridUserPlan: StateFlow<String?> = userPreferencesRepository.getAlldebridUserPlan
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val alldebridUserExpiration: StateFlow<String?> = userPreferencesRepository.getAlldebridUserExpiration
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Show-in-library flags start as true before the preference loads, while connection flags
     * start as false.
     */
    val showAlldebridInLibrary: StateFlow<Boolean> = userPreferencesRepository.getShowAlldebridInLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val isPremiumizeConnected: StateFlow<Boolean> = userPreferencesRepository.getIsPremiumizeConnected
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val premiumizeUserPlan: StateFlow<String?> = userPreferencesRepository.getPremiumizeUserPlan
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val showPremiumizeInLibrary: StateFlow<Boolean> = userPreferencesRepository.getShowPremiumizeInLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    /**
     * Trakt connection also gates ensureTraktPeriodicSync and checkTraktHealth, which read this
     * preference directly with first() rather than through this StateFlow.
     */
    val isTraktConnected: StateFlow<Boolean> = userPreferencesRepository.isTraktConnected
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val traktUsername: StateFlow<String?> = userPreferencesRepository.getTraktUsername
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val traktAvatarUrl: StateFlow<String?> = userPreferencesRepository.getTraktAvatarUrl
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Written through setTraktScrobbleAllUsers; starts false until the preference loads.
     */
    val traktScrobbleAllUsers: StateFlow<Boolean> = userPreferencesRepository.getTraktScrobbleAllUsers
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val showTorboxInLibrary: StateFlow<Boolean> = userPreferencesRepository.getShowTorboxInLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val realdebridUserExpiration: StateFlow<String?> = userPreferencesRepository.getRealdebridUserExpiration
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val realdebridApiKey: StateFlow<String?> = userPreferencesRepository.getRealDebridApiKey
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val showDropboxInLibrary: StateFlow<Boolean> = userPreferencesRepository.getShowDropboxInLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val showRealdebridInLibrary: StateFlow<Boolean> = userPreferencesRepository.getShowRealdebridInLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    /**
     * Filters the shared allSources list on each emission; SMB and WebDAV are also exactly the
     * types checkLocalNetworkSourcesHealth probes.
     */
    val localNetworkSources: StateFlow<List<SourceInstance>> = mediaSourceRepository.allSources
        .map { sources -> sources.filter { it.sourceType == SourceType.SMB || it.sourceType == SourceType.WEBDAV } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * LOCAL sources only; deleteLocalStorageSource removes them without the credential and auth
     * cleanup used for network sources.
     */
    val localStorageSources: StateFlow<List<SourceInstance>> = mediaSourceRepository.allSources
        .map { sources -> sources.filter { it.sourceType == SourceType.LOCAL } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Picks the first DROPBOX-typed source in repository order, whereas DropboxSourceFlowCollector
     * matches the "dropbox:main" id; disconnectDropbox deletes by that id.
     */
    val dropboxSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.sourceType == SourceType.DROPBOX } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Each service flow here keeps only the first source of its type, so any further instance of
     * the same type is not exposed.
     */
    val realdebridSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.sourceType == SourceType.REALDEBRID } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val torboxSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.sourceType == SourceType.TORBOX } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val alldebridSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.sourceType == SourceType.ALLDEBRID } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val premiumizeSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.sourceType == SourceType.PREMIUMIZE } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val googleDriveSource: StateFlow<SourceInstance?> = mediaSourceRepository.allSources
        .map { sources -> sources.firstOrNull { it.sourceType == SourceType.GOOGLE_DRIVE } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Google Drive's connection flag is a preference like the others, while its health check also
     * needs a GOOGLE_DRIVE source row to exist.
     */
    val isGoogleDriveConnected: StateFlow<Boolean> = userPreferencesRepository.getIsGoogleDriveConnected
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * LayoutViewType.valueOf throws IllegalArgumentException for a stored LibraryLayout name it
     * lacks, so the two enums must keep matching names; setLayoutViewType converts back the same
     * way. Before the first emission the value is LIST.
     */
    val layoutViewType: StateFlow<LayoutViewType> = currentUserSettings
        .map { LayoutViewType.valueOf(it.defaultLibraryLayout.name) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LayoutViewType.LIST)

    /**
     * Playback modes start as AUTO until the stored preference loads.
     */
    val audioPassthroughMode: StateFlow<AudioPassthroughMode> = userPreferencesRepository.getAudioPassthroughMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AudioPassthroughMode.AUTO)

    val autoFrameRateMode: StateFlow<AutoFrameRateMode> = userPreferencesRepository.getAutoFrameRateMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AutoFrameRateMode.AUTO)

    /**
     * Per-user playback toggles start as false before the first settings emission;
     * prioritizeLocalArtwork and groupMoviesInCollections start as true instead.
     */
    val autoSkipSegments: StateFlow<Boolean> = currentUserSettings
        .map { it?.autoSkipSegments ?: false }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val autoPlayNext: StateFlow<Boolean> = currentUserSettings
        .map { it?.autoPlayNext ?: false }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val displayPlayerStats: StateFlow<Boolean> = currentUserSettings
        .map { it?.displayPlayerStats ?: false }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * This and the next three flags come from user preferences, not from currentUserSettings, so
     * in this class they do not change when the session user changes.
     */
    val disableDolbyVisionProfile7: StateFlow<Boolean> = userPreferencesRepository.getDisableDolbyVisionProfile7
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val hideAdditionalDetailsData: StateFlow<Boolean> = userPreferencesRepository.getHideAdditionalDetailsData
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val autoRefreshLibrary: StateFlow<Boolean> = userPreferencesRepository.getAutoRefreshLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val keepUnavailableItems: StateFlow<Boolean> = userPreferencesRepository.getKeepUnavailableItems
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    val prioritizeLocalArtwork: StateFlow<Boolean> = currentUserSettings
        .map { it?.prioritizeLocalArtwork ?: true }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)


    /**
     * Metadata language is a preference, not a per-user setting like the subtitle and audio
     * languages below; setPreferredMetadataLanguage compares against it to decide on a refresh.
     */
    val preferredMetadataLanguage: StateFlow<String?> = userPreferencesRepository.getPreferredMetadataLanguage
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * The stored code is exposed as is; no mapping to SubtitleLanguage or AudioLanguage happens
     * here, and null is also the value before the first load.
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
     * Reads hiddenItems.value, which stays at its emptyList() start value until something collects
     * hiddenItems, so only items a collector has already loaded are unhidden. Each is rewritten
     * one at a time on the IO dispatcher.
     */
    fun unhideAll() {
        viewModelScope.launch(Dispatchers.IO) {
            // The fallback user id comes from the preferences repository's active user, not the
            // session currentUser used by the settings setters; with no active id the call writes
            // nothing.
            val activeUserId = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            val hidden = hiddenItems.value
            for (item in hidden) {
                // Items without a stored state get a fresh default state for the active user
                val baseState = item.userState ?: MediaUserState(
                    userId = activeUserId,
                    mediaItemId = item.item.id
                )
                // copy keeps the item's other stored state fields, so only isHidden changes before
                // the full row is inserted.
                mediaUserStateDao.insert(baseState.copy(isHidden = false))
            }
        }
    }

    /**
     * Unhides only the listed ids that appear in the hidden snapshot; ids absent from it are
     * ignored, and an empty collection returns before any coroutine is launched.
     */
    fun unhideItems(ids: Collection<Long>) {
        if (ids.isEmpty()) return
        // The set is taken before launching, so later changes to the caller's collection do not
        // affect the work, and duplicate ids collapse into one.
        val idSet = ids.toSet()
        viewModelScope.launch(Dispatchers.IO) {
            val activeUserId = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            val hidden = hiddenItems.value.filter { idSet.contains(it.item.id) }
            for (item in hidden) {
                val baseState = item.userState ?: MediaUserState(
                    userId = activeUserId,
                    mediaItemId = item.item.id
                )
                mediaUserStateDao.insert(baseState.copy(isHidden = false))
            }
        }
    }

    /**
     * Schedules Trakt history sync only if Trakt is connected and a session user exists at that
     * moment; currentUser.value is read once, so a user who signs in later does not trigger
     * scheduling here.
     */
    private fun ensureTraktPeriodicSync() {
        viewModelScope.launch {
            if (!userPreferencesRepository.isTraktConnected.first()) return@launch
            val userId = userSessionRepository.currentUser.value?.id ?: return@launch
            // The work is tied to this user id; disconnectTrakt cancels it through
            // cancelTraktPeriodicHistorySync.
            scheduleTraktPeriodicHistorySync(workManager, userId)
        }
    }

    /**
     * If Trakt is connected, runs the repository's health check when it is stale and logs the result.
     */
    fun checkTraktHealth() {
        viewModelScope.launch {
            if (!userPreferencesRepository.isTraktConnected.first()) return@launch
            // Nothing else is done with the result: no StateFlow or stored connection status
            // changes here.
            val result = traktRepository.checkHealthIfStale()
            android.util.Log.i("SettingsViewModel", "Trakt health check result: $result")
        }
    }

    fun setTraktScrobbleAllUsers(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setTraktScrobbleAllUsers(enabled)
        }
    }

    private fun checkAuthStatus() {
        // Passes authManager.isAuthenticated() as the first positional argument of
        // SettingsUiState.copy, leaving the other fields as they are; it runs synchronously from
        // init.
        _uiState.update { it.copy(authManager.isAuthenticated()) }
    }

    /**
     * Check the health of the Dropbox connection.
     */
    fun checkDropboxHealth() {
        // Pattern shared by all five service checks: with the connection preference false it sets
        // NotConnected and stops without a network call; otherwise it shows Checking while the
        // probe runs, then Connected or Expired.
        viewModelScope.launch {
            if (!userPreferencesRepository.getIsDropboxConnected.first()) {
                _dropboxHealthStatus.value = DropboxHealthStatus.NotConnected
                return@launch
            }

            _dropboxHealthStatus.value = DropboxHealthStatus.Checking

            // Both the screen status and the persisted status below are derived from this one
            // Boolean.
            val isHealthy = authManager.isConnectionHealthy()

            _dropboxHealthStatus.value = if (isHealthy) {
                DropboxHealthStatus.Connected
            } else {
                DropboxHealthStatus.Expired
            }

            // Sync status to the MediaSource entity
            val status = if (isHealthy) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            // Stores HEALTHY or FAILED on the "dropbox:main" source with the current time in epoch
            // milliseconds; the other checks do the same under their own source id.
            mediaSourceRepository.updateSourceConnectionStatus(
                "dropbox:main",
                status,
                System.currentTimeMillis()
            )
        }
    }

    /**
     * Called from init without checking the connection preference first. A null user, whether from
     * no account or a failed call, marks the "realdebrid" source FAILED and leaves the stored type
     * and expiration unchanged.
     */
    private fun fetchRealdebridUser() {
        viewModelScope.launch {
            val user = realdebridRepo.getUser()
            if (user != null) {
                // Build the account type label from the premium days and the account type
                val expirationMessage = if (user.premium > 0) {
                    // Example: premium 30 with type "premium" gives "Premium account"; premium 30
                    // with type "free" gives "Free account"; premium 0 gives "Expired" whatever
                    // the type.
                    if (user.type.equals("premium", ignoreCase = true)) {
                        "Premium account"
                    } else {
                        "${user.type.replaceFirstChar { it.uppercaseChar() }} account"
                    }
                } else {
                    "Expired"
                }
                userPreferencesRepository.setRealdebridUserType(expirationMessage)
                // The expiration string is stored as received, without reformatting.
                userPreferencesRepository.setRealdebridUserExpiration(user.expiration)
            }

            val status = if (user != null) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            mediaSourceRepository.updateSourceConnectionStatus(
                "realdebrid",
                status,
                System.currentTimeMillis()
            )
        }
    }

    /**
     * Unlike fetchRealdebridUser, a null user returns at once, so nothing is stored and no
     * connection status is written.
     */
    private fun fetchTorboxUser() {
        viewModelScope.launch {
            val user = torboxRepo.getUser() ?: return@launch
            // The plan value goes through getPlanName and gets " account" appended.
            userPreferencesRepository.setTorboxUserPlan("${torboxRepo.getPlanName(user.plan)} account")
            // A null premiumExpiresAt leaves any previously stored expiration in place.
            user.premiumExpiresAt?.let { userPreferencesRepository.setTorboxUserExpiration(it) }
        }
    }

    /**
     * Check the health of the TorBox connection using the user endpoint.
     */
    fun checkTorboxHealth() {
        // Same steps as checkDropboxHealth, with any non-null getUser result counting as healthy
        // and the result stored under the "torbox" id.
        viewModelScope.launch {
            if (!userPreferencesRepository.getIsTorboxConnected.first()) {
                _torboxHealthStatus.value = TorboxHealthStatus.NotConnected
                return@launch
            }

            _torboxHealthStatus.value = TorboxHealthStatus.Checking

            val user = torboxRepo.getUser()
            _torboxHealthStatus.value = if (user != null) {
                TorboxHealthStatus.Connected
            } else {
                TorboxHealthStatus.Expired
            }

            val status = if (user != null) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            mediaSourceRepository.updateSourceConnectionStatus(
                "torbox",
                status,
                System.currentTimeMillis()
            )
        }
    }


    /**
     * Fetch Alldebrid account info to store its subscription plan and expiration.
     */
    private fun fetchAlldebridUser() {
        viewModelScope.launch {
            // Returns on a null user, so a failed call keeps any plan and expiration saved
            // earlier; when formatExpiration yields null only the plan is updated.
            val user = alldebridRepo.getUser() ?: return@launch
            userPreferencesRepository.setAlldebridUserPlan(alldebridRepo.describePlan(user))
            alldebridRepo.formatExpiration(user)?.let { expiration ->
                userPreferencesRepository.setAlldebridUserExpiration(expiration)
            }
        }
    }

    // ── Health Check ────────────────────────────────────────────────────

    /**
     * Check Alldebrid health by calling getUser() API.
     */
    fun checkAlldebridHealth() {
        // Same steps as checkDropboxHealth; a non-null getUser result counts as healthy, stored
        // under the "alldebrid" id.
        viewModelScope.launch {
            if (!userPreferencesRepository.getIsAlldebridConnected.first()) {
                _alldebridHealthStatus.value = AlldebridHealthStatus.NotConnected
                return@launch
            }
            _alldebridHealthStatus.value = AlldebridHealthStatus.Checking

            val user = alldebridRepo.getUser()
            _alldebridHealthStatus.value = if (user != null) {
                AlldebridHealthStatus.Connected
            } else {
                AlldebridHealthStatus.Expired
            }
            val status = if (user != null) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            mediaSourceRepository.updateSourceConnectionStatus(
                id = "alldebrid",
                status = status,
                timestamp = System.currentTimeMillis(),
            )
        }
    }

    /**
     * Check Premiumize health by calling AccountInfo API.
     */
    fun checkPremiumizeHealth() {
        viewModelScope.launch {
            if (!userPreferencesRepository.getIsPremiumizeConnected.first()) {
                _premiumizeHealthStatus.value = PremiumizeHealthStatus.NotConnected
                return@launch
            }
            _premiumizeHealthStatus.value = PremiumizeHealthStatus.Checking

            val accountInfo = premiumizeRepo.getAccountInfo()
            // Only an account info whose status is exactly "success" counts as healthy; a null
            // result or any other status string gives Expired and FAILED.
            _premiumizeHealthStatus.value = if (accountInfo?.status == "success") {
                PremiumizeHealthStatus.Connected
            } else {
                PremiumizeHealthStatus.Expired
            }
            val status = if (accountInfo?.status == "success") ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            mediaSourceRepository.updateSourceConnectionStatus(
                id = "premiumize",
                status = status,
                timestamp = System.currentTimeMillis(),
            )
        }
    }

    /**
     * Check Google Drive health by probing the configured Drive source.
     */
    fun checkGoogleDriveHealth() {
        viewModelScope.launch {
            if (!userPreferencesRepository.getIsGoogleDriveConnected.first()) {
                _googleDriveHealthStatus.value = GoogleDriveHealthStatus.NotConnected
                return@launch
            }
            _googleDriveHealthStatus.value = GoogleDriveHealthStatus.Checking

            // A missing Drive source counts as not accessible
            val driveSource = mediaSourceRepository.allSources.first().firstOrNull { it.sourceType == SourceType.GOOGLE_DRIVE }
            // probeSource's return value is ignored: a call that returns without throwing counts
            // as accessible, and any Exception counts as not, logged as a warning.
            val accessible = if (driveSource != null) {
                try {
                    googleDriveRepo.probeSource(driveSource)
                    true
                } catch (e: Exception) {
                    Log.w("SettingsViewModel", "Google Drive health check failed: ${e.message}")
                    false
                }
            } else false

            _googleDriveHealthStatus.value = if (accessible) {
                GoogleDriveHealthStatus.Connected
            } else {
                GoogleDriveHealthStatus.Expired
            }
            val status = if (accessible) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            mediaSourceRepository.updateSourceConnectionStatus(
                id = "googledrive",
                status = status,
                timestamp = System.currentTimeMillis(),
            )
        }
    }

    /**
     * Check health of all local network sources (SMB/WebDAV).
     */
    fun checkLocalNetworkSourcesHealth() {
        // Probes each SMB and WebDAV source in turn on the IO dispatcher and stores the outcome
        // under that source's id; no StateFlow in this class carries these results.
        viewModelScope.launch(Dispatchers.IO) {
            val sources = mediaSourceRepository.allSources.first().filter { it.sourceType == SourceType.SMB || it.sourceType == SourceType.WEBDAV }
            for (instance in sources) {
                val isHealthy = try {
                    // SMB is healthy if probeSource returns without throwing, while WebDAV uses
                    // the probe's Boolean result; the else branch treats every non-SMB source of
                    // the filtered list as WebDAV.
                    when (instance.sourceType) {
                        SourceType.SMB -> {
                            smbRepo.probeSource(instance)
                            true
                        }
                        else -> webDavRepo.probeSource(instance)
                    }
                } catch (e: Exception) {
                    // The try covers one probe at a time, so a failing source is logged and marked
                    // FAILED while the loop goes on to the next.
                    Log.w("SettingsViewModel", "Health check failed for ${instance.id}: ${e.message}")
                    false
                }
                val status = if (isHealthy) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
                mediaSourceRepository.updateSourceConnectionStatus(
                    id = instance.id,
                    status = status,
                    timestamp = System.currentTimeMillis(),
                )
            }
        }
    }



    // Deletes orphaned library items, then orphaned shows, right away.
    private suspend fun wipeOrphansNow() {
        mediaItemDao.deleteOrphanedItems()
        mediaItemDao.deleteOrphanedShows()
    }

    // Deletes the items whose files come from this source and from no other, movies included.
    // Runs before the source instance is deleted, while its files still name it.
    private suspend fun wipeItemsOf(sourceId: String) {
        // Example: if this source has items 1, 2 and 3 and another source also has item 2,
        // elsewhere is {2} and only items 1 and 3 are deleted. One getItemsBySource query runs per
        // other source, from a single read of the source list.
        val elsewhere = mediaSourceRepository.allSources.first().filter { it.id != sourceId }
            .flatMap { mediaItemDao.getItemsBySource(it.id) }.map { it.id }.toSet()
        mediaItemDao.deleteByIds(mediaItemDao.getItemsBySource(sourceId).map { it.id }.filter { it !in elsewhere })
    }

    fun setSourceEnabled(sourceId: String, enabled: Boolean) {
        viewModelScope.launch {
            mediaSourceRepository.setSourceEnabled(sourceId, enabled)
        }
    }

    fun setSourceSavedLinksEnabled(sourceId: String, enabled: Boolean) {
        viewModelScope.launch {
            mediaSourceRepository.setIncludeSavedLinks(sourceId, enabled)

            // Queue a sync for this source so the change is picked up
            userPreferencesRepository.enqueueSync(sourceId, true)
        }
    }

    /**
     * Items and the source row are removed only when deleteLocalData is true, so wipeItems has no
     * effect without it; sign-out and the connected flag reset happen in every case. Being
     * suspend, it returns only after every step.
     */
    suspend fun disconnectDropbox(deleteLocalData: Boolean, wipeItems: Boolean = false) {
        if (deleteLocalData) {
            // Order: items are wiped while the "dropbox:main" row still exists, as wipeItemsOf
            // needs, then the row goes, then orphans are swept.
            if (wipeItems) wipeItemsOf("dropbox:main")
            mediaSourceRepository.deleteSourceInstance("dropbox:main")
            if (wipeItems) wipeOrphansNow()
            syncManager.cleanupLibrary()
        }
        authManager.signOut()
        userPreferencesRepository.setIsDropboxConnected(false)
        // Reset the health status so the UI no longer shows Dropbox as connected.
        _dropboxHealthStatus.value = DropboxHealthStatus.NotConnected
    }

    /**
     * Real-Debrid has no health StateFlow here, so there is no status to reset; otherwise it
     * follows the wipe, delete, clear, sweep and cleanup order of the other disconnects, with no
     * deleteLocalData choice.
     */
    suspend fun disconnectRealdebrid(wipeItems: Boolean = false) {
        if (wipeItems) wipeItemsOf("realdebrid")
        mediaSourceRepository.deleteSourceInstance("realdebrid")

        // Clear Realdebrid data
        userPreferencesRepository.clearRealdebridData()

        // Wipe orphaned DB items if requested
        if (wipeItems) wipeOrphansNow()

        // Clean up library
        syncManager.cleanupLibrary()
    }

    suspend fun disconnectTorbox(wipeItems: Boolean = false) {
        if (wipeItems) wipeItemsOf("torbox")
        // 1. Delete the source instance
        mediaSourceRepository.deleteSourceInstance("torbox")
        // 2. Clear stored Torbox data
        userPreferencesRepository.clearTorboxData()
        // 3. Explicitly update UI state
        _torboxHealthStatus.value = TorboxHealthStatus.NotConnected

        // 4. Wipe orphaned DB items if requested
        if (wipeItems) wipeOrphansNow()

        // Clean up library
        syncManager.cleanupLibrary()
    }

    suspend fun disconnectAlldebrid(wipeItems: Boolean = false) {
        if (wipeItems) wipeItemsOf("alldebrid")
        // 1. Delete the source instance
        mediaSourceRepository.deleteSourceInstance("alldebrid")
        // 2. Clear stored Alldebrid data
        userPreferencesRepository.clearAlldebridData()
        // 3. Explicitly update UI state
        _alldebridHealthStatus.value = AlldebridHealthStatus.NotConnected

        // 4. Wipe orphaned DB items if requested
        if (wipeItems) wipeOrphansNow()

        // Clean up library
        syncManager.cleanupLibrary()
    }


    /**
     * wipeItems has no default here, unlike the other disconnect methods, so each caller passes it
     * explicitly.
     */
    suspend fun disconnectPremiumize(wipeItems: Boolean) {
        if (wipeItems) wipeItemsOf("premiumize")
        mediaSourceRepository.deleteSourceInstance("premiumize")
        userPreferencesRepository.clearPremiumizeData()
        _premiumizeHealthStatus.value = PremiumizeHealthStatus.NotConnected
        if (wipeItems) wipeOrphansNow()
        syncManager.cleanupLibrary()
    }

    /**
     * Same steps as disconnectPremiumize under the "googledrive" id.
     */
    suspend fun disconnectGoogleDrive(wipeItems: Boolean = false) {
        if (wipeItems) wipeItemsOf("googledrive")
        mediaSourceRepository.deleteSourceInstance("googledrive")
        userPreferencesRepository.clearGoogleDriveData()
        _googleDriveHealthStatus.value = GoogleDriveHealthStatus.NotConnected
        if (wipeItems) wipeOrphansNow()
        syncManager.cleanupLibrary()
    }

    /**
     * Cancels the periodic history work before clearing the session; no source row or library item
     * is touched.
     */
    suspend fun disconnectTrakt() {
        cancelTraktPeriodicHistorySync(workManager)
        userPreferencesRepository.clearTraktSession()
    }

    /**
     * Same wipe, delete, sweep and cleanup order as the service disconnects, plus credential and
     * auth cache removal. It is launched on viewModelScope with the IO dispatcher, so the call
     * returns before the work ends, unlike the suspend disconnect methods.
     */
    fun deleteLocalNetworkSource(source: SourceInstance, wipeItems: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            if (wipeItems) wipeItemsOf(source.id)
            mediaSourceRepository.deleteSourceInstance(source.id)
            // Credentials are deleted through deleteSmbCredentials for any source with a
            // credentialUuid, whatever its type.
            source.credentialUuid?.let { credentialsManager.deleteSmbCredentials(it) }
            // Drop any cached auth state for this source
            if (source.sourceType == SourceType.SMB)
                // The SMB auth cache is keyed by source id, while the WebDAV cache below is keyed
                // by host.
                smbRepo.invalidateAuthCache(source.id)
            if (source.sourceType == SourceType.WEBDAV) {
                // WebDAV auth is invalidated by host:port from the root path, falling back to the bare host.
                (source.rootPath?.let { hostPortOf(it) } ?: source.host)?.let { webDavAuthInterceptor.invalidate(it) }
            }
            if (wipeItems) wipeOrphansNow()
            syncManager.cleanupLibrary()
        }
    }

    // Extracts "host:port" from a URL, using the scheme's default port when none is given.
    private fun hostPortOf(url: String): String? = try {
        val u = URI(url)
        val host = u.host?.removeSurrounding("[", "]")?.lowercase() ?: return null
        val scheme = u.scheme ?: "http"
        // URI.port is -1 when absent, hence the > 0 test; a missing scheme counts as http, and any
        // scheme other than exactly "https" gets 80.
        val port = if (u.port > 0) u.port else if (scheme == "https") 443 else 80
        "$host:$port"
    } catch (_: Exception) { null }

    /**
     * Same steps as deleteLocalNetworkSource, without the credential and auth cache cleanup.
     */
    fun deleteLocalStorageSource(source: SourceInstance, wipeItems: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            if (wipeItems) wipeItemsOf(source.id)
            mediaSourceRepository.deleteSourceInstance(source.id)
            if (wipeItems) wipeOrphansNow()
            syncManager.cleanupLibrary()
        }
    }

    /**
     * The show-in-library setters only write the preference; the matching StateFlows above pick up
     * the change when the preference flow emits.
     */
    fun setShowDropboxInLibrary(show: Boolean) {
        viewModelScope.launch { userPreferencesRepository.setShowDropboxInLibrary(show) }
    }

    fun setShowRealdebridInLibrary(show: Boolean) {
        viewModelScope.launch { userPreferencesRepository.setShowRealdebridInLibrary(show) }
    }

    fun setShowTorboxInLibrary(show: Boolean) {
        viewModelScope.launch { userPreferencesRepository.setShowTorboxInLibrary(show) }
    }


    fun setShowAlldebridInLibrary(show: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setShowAlldebridInLibrary(show)
        }
    }

    fun setShowGoogleDriveInLibrary(show: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setShowGoogleDriveInLibrary(show)
        }
    }

    /**
     * Read-modify-write of the session user's settings row: the stored row, or a default for that
     * user when none exists, is copied with the one changed field and a fresh updatedAt, then
     * inserted whole. With no session user nothing is written. The other per-user setters below
     * follow the same steps.
     */
    fun setGroupMoviesInCollections(group: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // currentUser is a StateFlow, so first() returns its current value at once instead of
            // waiting.
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val currentSettings = userSettingsDao.getSettingsForUserOnce(userId) ?: UserSettings(userId)
            val nextSettings = currentSettings.copy(
                groupMoviesInCollections = group,
                updatedAt = System.currentTimeMillis()
            )
            
            userSettingsDao.insert(nextSettings)
        }
    }

    fun resetMetadataOverrides() {
        viewModelScope.launch {
            // Passes a null source id with the force and reset flags set, unlike refreshSource,
            // which passes a single id and keeps the default flags.
            userPreferencesRepository.enqueueSync(sourceInstanceId = null, force = true, resetOverrides = true)
        }
    }

    /**
     * Calls the sync manager directly, while refreshSource and resetMetadataOverrides queue work
     * through the preferences repository.
     */
    fun refreshAllMetadata() {
        viewModelScope.launch {
            syncManager.refreshAllMetadata()
        }
    }

    fun refreshSource(sourceId: String) {
        viewModelScope.launch {
            // Only the source id is given; the other enqueueSync arguments keep their defaults.
            userPreferencesRepository.enqueueSync(sourceInstanceId = sourceId)
        }
    }

    fun setLayoutViewType(viewType: LayoutViewType) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val currentSettings = userSettingsDao.getSettingsForUserOnce(userId) ?: UserSettings(userId)
            // LibraryLayout.valueOf throws IllegalArgumentException if the chosen LayoutViewType
            // name is missing from LibraryLayout, the reverse of the mapping in layoutViewType.
            val nextSettings = currentSettings.copy(
                defaultLibraryLayout = LibraryLayout.valueOf(viewType.name),
                updatedAt = System.currentTimeMillis()
            )
            
            userSettingsDao.insert(nextSettings)
        }
    }

    /**
     * Audio and frame-rate modes are device-wide preferences, so unlike the per-user setters they
     * need no session user.
     */
    fun setAudioPassthroughMode(mode: AudioPassthroughMode) {
        viewModelScope.launch {
            userPreferencesRepository.setAudioPassthroughMode(mode)
        }
    }

    fun setAutoFrameRateMode(mode: AutoFrameRateMode) {
        viewModelScope.launch {
            userPreferencesRepository.setAutoFrameRateMode(mode)
        }
    }


    fun setDisplayPlayerStats(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val settings = (userSettingsDao.getSettingsForUserOnce(userId)
                ?: UserSettings(userId = userId)).copy(
                displayPlayerStats = enabled,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(settings)
        }
    }

    fun setAutoSkipSegments(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val settings = (userSettingsDao.getSettingsForUserOnce(userId)
                ?: UserSettings(userId = userId)).copy(
                autoSkipSegments = enabled,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(settings)
        }
    }

    fun setAutoPlayNext(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val settings = (userSettingsDao.getSettingsForUserOnce(userId)
                ?: UserSettings(userId = userId)).copy(
                autoPlayNext = enabled,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(settings)
        }
    }

    fun setDisableDolbyVisionProfile7(disabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setDisableDolbyVisionProfile7(disabled)
        }
    }

    fun setHideAdditionalDetailsData(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setHideAdditionalDetailsData(enabled)
        }
    }

    fun setAutoRefreshLibrary(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setAutoRefreshLibrary(enabled)
        }
    }

    fun setKeepUnavailableItems(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setKeepUnavailableItems(enabled)
        }
    }

    /**
     * Deletes the given ids, then sweeps orphaned shows only; unlike wipeOrphansNow it does not
     * call deleteOrphanedItems. An empty collection returns before any coroutine starts.
     */
    fun deleteItems(ids: Collection<Long>) {
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            mediaItemDao.deleteByIds(ids.toList())
            mediaItemDao.deleteOrphanedShows()
        }
    }


    fun setPrioritizeLocalArtwork(prioritize: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val existing = userSettingsDao.getSettingsForUserOnce(userId)
            val updated = (existing ?: UserSettings(userId = userId)).copy(
                prioritizeLocalArtwork = prioritize,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(updated)
        }
    }

    fun setPreferredMetadataLanguage(language: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // The previous value is read before the write, since comparing after it would always
            // find the two equal and never trigger a refresh.
            val previous = userPreferencesRepository.getPreferredMetadataLanguage.first()

            userPreferencesRepository.setPreferredMetadataLanguage(language)

            // Setting the same language again, or null over null, writes the preference without a
            // refresh.
            if (previous != language) {
                // Refresh all metadata when the language actually changed.
                syncManager.refreshAllMetadata()
            }
        }
    }

    fun setPreferredSubtitleLanguage(language: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val existing = userSettingsDao.getSettingsForUserOnce(userId)
            val updated = (existing ?: UserSettings(userId = userId)).copy(
                preferredSubtitleLanguage = language,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(updated)
        }
    }

    fun setPreferredAudioLanguage(language: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val existing = userSettingsDao.getSettingsForUserOnce(userId)
            val updated = (existing ?: UserSettings(userId = userId)).copy(
                preferredAudioLanguage = language,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(updated)
        }
    }
    fun setSubtitlesEnabledByDefault(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val existing = userSettingsDao.getSettingsForUserOnce(userId)
            val updated = (existing ?: UserSettings(userId = userId)).copy(
                subtitlesEnabledByDefault = enabled,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(updated)
        }
    }
    /**
     * Parses an input pattern with milliseconds and a literal Z, then prints
     * month-day-two-digit-year. A parse failure or null date returns an empty string instead of
     * throwing. Both formatters use the default locale and are built on each call.
     */
    fun formatExpirationDate(expiration: String): String {
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            val outputFormat = SimpleDateFormat("MM-dd-yy", Locale.getDefault())
            val date = inputFormat.parse(expiration)
            date?.let { outputFormat.format(it) } ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** Runs the health checks of every source and service when the settings screen opens. */
    fun loadSettings() {
        // The launched work belongs to viewModelScope, so it is cancelled if the view model is
        // cleared mid-check.
        viewModelScope.launch { checkAllHealth(this@SettingsViewModel) }
    }

    /**
     * Runs after every property initializer above, since Kotlin initializes in declaration order,
     * so the flows these calls read already exist. checkAuthStatus updates state synchronously;
     * the other four each launch their own coroutine and return at once.
     */
    init {
        checkAuthStatus()
        fetchRealdebridUser()
        fetchTorboxUser()
        fetchAlldebridUser()
        ensureTraktPeriodicSync()
        
    }

}
