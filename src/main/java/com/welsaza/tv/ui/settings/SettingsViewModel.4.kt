package com.welsaza.tv.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.AudioPassthroughMode
import com.welsaza.tv.data.AutoFrameRateMode
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.NoMetadataItem
import com.welsaza.tv.data.db.models.UnavailableItem
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaUserStateDao: MediaUserStateDao
) : ViewModel() {

    /**
     * flatMapLatest cancels the previous user's favorites collection as soon as the active user id
     * changes, so a late emission for the old user never reaches the UI. Loading is shown until
     * the first state arrives, and WhileSubscribed(5000) keeps the upstream running for five
     * seconds after the last collector leaves, so a brief recomposition or configuration change
     * does not restart it.
     */
    val uiState: StateFlow<SettingsUiState> = userRepository.getActiveUserId.flatMapLatest { activeUserId ->
        if (activeUserId == null) {
            // With no active user nothing user-specific is collected and the screen gets NoUser.
            kotlinx.coroutines.flow.flowOf(SettingsUiState.NoUser)
        } else {
            // Favorites are split by runtime type; an item that is neither a Movie nor a Show
            // appears in neither list.
            val favoritesState = userRepository.getFavoriteMedia(activeUserId).map { favorites ->
                FavoritesState(
                    favoriteMovies = favorites.filterIsInstance<EnrichedMediaItem.Movie>(),
                    favoriteShows = favorites.filterIsInstance<EnrichedMediaItem.Show>()
                )
            }
            // combine emits nothing until every one of the five flows has produced a value. After
            // that, a change in any one of them rebuilds the whole Success state.
            combine(favoritesState, userRepository.watchHistory, hiddenItems, itemsWithoutMetadata, unavailableItems) {
                favorites, watchHistory, hiddenItems, itemsWithoutMetadata, unavailableItems ->
                SettingsUiState.Success(
                    activeUserId = activeUserId,
                    favorites = favorites,
                    watchHistory = watchHistory,
                    hiddenItems = hiddenItems,
                    itemsWithoutMetadata = itemsWithoutMetadata,
                    unavailableItems = unavailableItems
                )
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SettingsUiState.Loading)

    /**
     * Key of the control that should receive initial focus on the settings screen, or null.
     */
    var pendingUserFocusKey by mutableStateOf<String?>(null)

    /**
     * These health flows are passed through unchanged, without the WhileSubscribed sharing used by
     * the other properties.
     */
    val dropboxHealthStatus: StateFlow<DropboxHealthStatus> = dropboxStatusProvider.healthStatus

    val torboxHealthStatus: StateFlow<TorboxHealthStatus> = torboxStatusProvider.torboxHealthStatus

    val alldebridHealthStatus: StateFlow<AlldebridHealthStatus> = alldebridStatusProvider.alldebridHealthStatus

    val premiumizeHealthStatus: StateFlow<PremiumizeHealthStatus> = premiumizeStatusProvider.premiumizeHealthStatus

    val googleDriveHealthStatus: StateFlow<GoogleDriveHealthStatus> = googleDriveStatusProvider.googleDriveHealthStatus

    val hiddenItems: StateFlow<List<LogicalMediaItem>> = userRepository.getHiddenItems
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val itemsWithoutMetadata: StateFlow<List<NoMetadataItem>> = userRepository.getItemsWithoutMetadata
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val unavailableItems: StateFlow<List<UnavailableItem>> = userRepository.getUnavailableItems
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Clears the hidden flag on every item in the current hidden list for the active user.
     */
    fun unhideAll() {
        viewModelScope.launch(Dispatchers.IO) {
            // With no active user the coroutine ends without writing anything.
            val activeUserId = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            // This works on the last cached list, so only items this view model has already
            // received are unhidden.
            val hidden = hiddenItems.value
            for (item in hidden) {
                // Items without a stored state get a fresh default state for the active user
                val baseState = item.userState ?: MediaUserState(
                    userId = activeUserId,
                    mediaId = item.item.id
                )
                // The copy keeps every other field of the stored state and changes only isHidden.
                mediaUserStateDao.insert(baseState.copy(isHidden = false))
            }
        }
    }

    /**
     * Unhides only the given ids that are also in the current hidden list. Unknown ids are
     * ignored, and duplicate ids are handled once.
     */
    fun unhideItems(ids: Collection<Long>) {
        // An empty request returns before any coroutine is launched.
        if (ids.isEmpty()) return
        // The ids are copied into a set before launch, so later changes to the caller's collection
        // do not affect this run, and each membership check is a hash lookup.
        val idSet = ids.toSet()
        viewModelScope.launch(Dispatchers.IO) {
            val activeUserId = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            // Same cached-list rule as unhideAll: an id missing from hiddenItems.value is skipped
            // even if the item is hidden in storage.
            val hidden = hiddenItems.value.filter { idSet.contains(it.item.id) }
            for (item in hidden) {
                val baseState = item.userState ?: MediaUserState(
                    userId = activeUserId,
                    mediaId = item.item.id
                )
                mediaUserStateDao.insert(baseState.copy(isHidden = false))
            }
        }
    }

    // Library Stats
    val libraryCount: StateFlow<Int> = mediaRepository.getFilteredLogicalMedia(
        selectedSourceIdFlow = userPreferencesRepository.selectedSourceId,
        mediaTypeFlow = MutableStateFlow<MediaType?>(null),
        searchQueryFlow = MutableStateFlow("")
    )
    .map { it.size }
    .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * Each count is the size of the emitted list and reads 0 until the first emission.
     */
    val movieCount: StateFlow<Int> = mediaRepository.allMovies
        .map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val showCount: StateFlow<Int> = mediaRepository.getAllShows
        .map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val episodeCount: StateFlow<Int> = mediaRepository.getAllEpisodes
        .map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * The repository already emits a count here, so no size mapping is needed.
     */
    val metadataCount: StateFlow<Int> = mediaRepository.metadataCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val allEnabledFolders: StateFlow<List<SyncedFolderV2>> = mediaRepository.getAllEnabledSyncedFolders()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val users: StateFlow<List<User>> = userRepository.getAllUsers
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Placeholder user until the repository emits; collectors see id -1 and the loading name in
     * the meantime.
     */
    val currentUser: StateFlow<User> = userRepository.getActiveUser
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), User(-1, "Loading...", "", 0, 0))

    /**
     * Refreshing flag, progress and total are three separate StateFlows, so a collector can
     * briefly see a new progress with an old total.
     */
    val isRefreshingMetadata: StateFlow<Boolean> = metadataRepository.isRefreshingMetadata
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val refreshProgress: StateFlow<Int> = metadataRepository.refreshProgress
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val refreshTotal: StateFlow<Int> = metadataRepository.refreshTotal
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val groupMoviesInCollections: StateFlow<Boolean> = userPreferencesRepository.groupMoviesInCollections
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Dropbox Connection Status
    val isDropboxConnected: StateFlow<Boolean> = userPreferencesRepository.dropboxRefreshToken
        .map { !it.isNullOrBlank() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Real-Debrid Connection Status
    val isRealdebridConnected: StateFlow<Boolean> = userPreferencesRepository.realdebridApiKey
        .map { !it.isNullOrBlank() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val realdebridUserType: StateFlow<String> = userPreferencesRepository.realdebridUserType
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    /**
     * As with Dropbox, Real-Debrid, Trakt and Google Drive, an account counts as connected only
     * when its stored key is non-null and not blank. A whitespace-only value reads as
     * disconnected.
     */
    val isTorboxConnected: StateFlow<Boolean> = userPreferencesRepository.torboxApiKey
        .map { !it.isNullOrBlank() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val torboxUserPlan: StateFlow<String> = userPreferencesRepository.torboxUserPlan
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    val isAlldebridConnected: StateFlow<Boolean> = userPreferencesRepository.alldebridApiKey
        .map { !it.isNullOrBlank() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val alldebridUserPlan: StateFlow<String> = userPreferencesRepository.alldebridUserPlan
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    val alldebridUserExpiration: StateFlow<String> = userPreferencesRepository.alldebridUserExpiration
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    val showAlldebridInLibrary: StateFlow<Boolean> = userPreferencesRepository.showAlldebridInLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val isPremiumizeConnected: StateFlow<Boolean> = userPreferencesRepository.premiumizeApiKey
        .map { !it.isNullOrBlank() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val premiumizeUserPlan: StateFlow<String> = userPreferencesRepository.premiumizeUserPlan
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    val showPremiumizeInLibrary: StateFlow<Boolean> = userPreferencesRepository.showPremiumizeInLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Trakt Connection Status
    val isTraktConnected: StateFlow<Boolean> = userPreferencesRepository.traktAccessToken
        .map { !it.isNullOrBlank() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val traktUsername: StateFlow<String> = userPreferencesRepository.traktUsername
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    val traktAvatarUrl: StateFlow<String> = userPreferencesRepository.traktAvatarUrl
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    /**
     * This defaults to true, like autoPlayNext and autoRefreshLibrary. These initial values only
     * show before the stored preference is first emitted.
     */
    val traktScrobbleAllUsers: StateFlow<Boolean> = userPreferencesRepository.traktScrobbleAllUsers
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val showTorboxInLibrary: StateFlow<Boolean> = userPreferencesRepository.showTorboxInLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val realdebridUserExpiration: StateFlow<String> = userPreferencesRepository.realdebridUserExpiration
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    val realdebridApiKey: StateFlow<String> = userPreferencesRepository.realdebridApiKey
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    // Account Visibility in Library
    val showDropboxInLibrary: StateFlow<Boolean> = userPreferencesRepository.showDropboxInLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val showRealdebridInLibrary: StateFlow<Boolean> = userPreferencesRepository.showRealdebridInLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val localNetworkSources: StateFlow<List<SourceInstance>> = userRepository.getLocalNetworkSources
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Local storage sources are derived from all source instances by type, so this list updates
     * whenever any source instance changes.
     */
    val localStorageSources: StateFlow<List<SourceInstance>> = userRepository.allSourceInstances
        .map { instances -> instances.filter { it.type == SourceType.LOCAL_FILE } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val dropboxSource: StateFlow<SourceInstance?> = userRepository.getDropboxSource
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val realdebridSource: StateFlow<SourceInstance?> = userRepository.getRealdebridSource
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val torboxSource: StateFlow<SourceInstance?> = userRepository.getTorboxSource
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val alldebridSource: StateFlow<SourceInstance?> = userRepository.getAlldebridSource
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val premiumizeSource: StateFlow<SourceInstance?> = userRepository.getPremiumizeSource
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val googleDriveSource: StateFlow<SourceInstance?> = userRepository.getGoogleDriveSource
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val isGoogleDriveConnected: StateFlow<Boolean> = userPreferencesRepository.googleDriveRefreshToken
        .map { !it.isNullOrBlank() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Settings
    val layoutViewType: StateFlow<LayoutViewType> = userPreferencesRepository.layoutViewType
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LayoutViewType.LIST)

    /**
     * The enum defaults here are only placeholders until the preference flow emits.
     */
    val audioPassthroughMode: StateFlow<AudioPassthroughMode> = userPreferencesRepository.audioPassthroughMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AudioPassthroughMode.ONLY_AUDIO)

    val autoFrameRateMode: StateFlow<AutoFrameRateMode> = userPreferencesRepository.autoFrameRateMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AutoFrameRateMode.ALWAYS)

    val autoSkipSegments: StateFlow<Boolean> = userPreferencesRepository.autoSkipSegments
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val autoPlayNext: StateFlow<Boolean> = userPreferencesRepository.autoPlayNext
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val displayPlayerStats: StateFlow<Boolean> = userPreferencesRepository.displayPlayerStats
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val disableDolbyVisionProfile7: StateFlow<Boolean> = userPreferencesRepository.disableDolbyVisionProfile7
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val hideAdditionalDetailsData: StateFlow<Boolean> = userPreferencesRepository.hideAdditionalDetailsTechnicalData
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val autoRefreshLibrary: StateFlow<Boolean> = userPreferencesRepository.autoRefreshLibrary
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val keepUnavailableItems: StateFlow<Boolean> = userPreferencesRepository.keepUnavailableItems
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val prioritizeLocalArtwork: StateFlow<Boolean> = userPreferencesRepository.prioritizeLocalArtwork
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Metadata language starts as "en" before the stored preference loads.
     */
    val preferredMetadataLanguage: StateFlow<String> = userPreferencesRepository.preferredMetadataLanguage
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "en")

    val preferredSubtitleLanguage: StateFlow<String> = userPreferencesRepository.preferredSubtitleLanguage
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    val preferredAudioLanguage: StateFlow<String> = userPreferencesRepository.preferredAudioLanguage
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    val subtitlesEnabledByDefault: StateFlow<Boolean> = userPreferencesRepository.subtitlesEnabledByDefault
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
}
