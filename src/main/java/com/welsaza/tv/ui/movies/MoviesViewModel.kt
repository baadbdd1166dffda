/*
 * Backs the movie library screen with state flows built from the media and collection DAOs, the
 * signed-in user, metadata language preferences and sync progress. Movies and collections feed a
 * grouped item list and a load state. A separate flat list is deduplicated, age-filtered and
 * sorted, and it feeds the movie count and the genre shelves, with a resume shelf placed first
 * when there is something to resume. Per-user settings decide both collection grouping and layout
 * type, and setViewType writes the chosen layout back to those settings. Each state flow stops its
 * upstream work five seconds after its last collector leaves.
 */
package com.welsaza.tv.ui.movies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.LibraryLayout
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.scopedToUser
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.ui.components.LoadState
import com.welsaza.tv.ui.components.timeoutLoadingToEmpty
import com.welsaza.tv.ui.genre.GenreCarouselViewModel
import com.welsaza.tv.ui.genre.GenreShelf
import com.welsaza.tv.util.CertificationMapper
import com.welsaza.tv.util.librarySortKey
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * The opt-in covers transformLatest, which kotlinx.coroutines marks experimental.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class MoviesViewModel @Inject constructor(
    internal val mediaItemDao: MediaItemDao,
    private val mediaCollectionDao: MediaCollectionV2Dao,
    internal val userSettingsDao: UserSettingsDao,
    private val userSessionRepository: UserSessionRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val syncManager: SyncManager
) : ViewModel(), GenreCarouselViewModel {

    /**
     * These are plain fields that the carousel reads and writes through GenreCarouselViewModel;
     * nothing in this class uses them itself.
     */
    override var lastFocusedGenre: String? = null
    override var lastFocusedItemKey: String? = null
    override var pendingFocusRestore: Boolean = false

    /**
     * This holds null until the preference first loads. movieItems and flatMovies read the
     * repository flow directly rather than this state.
     */
    val preferredMetadataLanguage: StateFlow<String?> = userPreferencesRepository.getPreferredMetadataLanguage
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * transformLatest drops the previous user's settings query when the user changes. A signed-out
     * state emits null, which downstream treats as defaults.
     */
    private val currentUserSettings: Flow<UserSettings?> =
        userSessionRepository.currentUser.transformLatest { user -> emitUserSettings(this, user) }

    /**
     * It shares the user-scoped settings stream with viewType, so changing the grouping setting
     * makes movieItems recompute.
     */
    private val groupMoviesInCollections: Flow<Boolean> = GroupMoviesInCollectionsFlow(currentUserSettings)

    /**
     * Any of the five sources emitting rebuilds the whole list, and a missing language becomes an
     * empty string. The package-qualified call makes clear that the top-level movieItems function
     * is called, not this property of the same name.
     */
    val movieItems: StateFlow<List<MovieLibraryItem>> = combine(
        mediaItemDao.observeAllMovies(),
        mediaCollectionDao.observeAllCollections(),
        groupMoviesInCollections,
        userSessionRepository.currentUser,
        userPreferencesRepository.getPreferredMetadataLanguage
    ) { movies, collections, grouped, user, preferredLang ->
        com.welsaza.tv.ui.movies.movieItems(movies, collections, grouped, user, preferredLang.orEmpty())
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * This starts as Loading and is recomputed on every change to the items, the sync progress or
     * the last refresh time.
     */
    val moviesLoadState: StateFlow<LoadState<List<MovieLibraryItem>>> = combine(
        movieItems,
        syncManager.syncProgress,
        userPreferencesRepository.getLastSyncRefresh
    ) { items, progress, lastSyncRefresh ->
        moviesLoadState(items, progress, lastSyncRefresh)
    }
        .timeoutLoadingToEmpty()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LoadState.Loading)

    /**
     * LIST is shown until the user's settings emit for the first time.
     */
    val viewType: StateFlow<LayoutViewType> = LayoutViewTypeFlow(currentUserSettings).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LayoutViewType.LIST)

    // Every movie visible to the current user, deduplicated, filtered by the user's age limit
    // (admins are not limited) and sorted by library sort key.
    val flatMovies: StateFlow<List<LogicalMediaItem>> = combine(
        mediaItemDao.observeAllMovies(),
        userSessionRepository.currentUser,
        userPreferencesRepository.getPreferredMetadataLanguage
    ) { movies, user, lang ->
        val ageLimit = if(user?.isAdmin == true) null else user?.ageRestrictionLevel
        // Dedup by item id so a title in two libraries shows only once.
        val seenIds = HashSet<Long>()
        // seenIds is created inside the lambda, so each recompute starts with an empty set.
        // Scoping runs before dedup, so the first scoped row per id is kept: for two rows with
        // item id 7, add returns true, then false. The sort key prefers the item's used metadata
        // language over its preferred one. sortedWith is stable, so equal keys keep the DAO order.
        movies.scopedToUser(user?.id)
            .filter { seenIds.add(it.item.id) }
            .filter { CertificationMapper.isAllowed(it.metadata?.certificationCountry, it.metadata?.certification, ageLimit) }
            .sortedWith(compareBy(
                { librarySortKey(it.metadata?.title.orEmpty(), it.metadata?.originalTitle, it.metadata?.usedMetadataLanguage ?: it.metadata?.preferredMetadataLanguage, lang) }
            ))
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Number of movies after dedup and age filtering.
    val totalMovieCount: StateFlow<Int> = flatMovies.map { it.size }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // One shelf per genre with enough movies, alphabetical.
    private val movieGenreShelves: Flow<List<GenreShelf>> = GenreShelfMappingFlow(flatMovies)

    // Movies the current user has recently watched, for the "Continue watching" shelf.
    private val recentlyWatchedMovies: Flow<List<LogicalMediaItem>> = userSessionRepository.currentUser
        .transformLatest { user -> emitRecentlyWatchedMovies(this, user) }

    // Movie genre shelves prefixed with a leading "Continue watching" shelf when there's anything to resume.
    override val genreShelves: StateFlow<List<GenreShelf>> = combine(movieGenreShelves, recentlyWatchedMovies) { shelves, resume ->
        if (resume.isNotEmpty()) listOf(GenreShelf("Continue watching", resume)) + shelves else shelves
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Always empty: this screen lists movies only, no shows.
    override val continueWatchingEpisodeByShowId: StateFlow<Map<Long, LogicalMediaItem>> = MutableStateFlow(emptyMap())

    /**
     * The layout is not pushed into viewType directly; it shows up only when currentUserSettings
     * re-emits the stored row.
     */
    fun setViewType(viewType: LayoutViewType) {
        // This runs on Dispatchers.IO, off the main thread, for the settings read and write.
        viewModelScope.launch(Dispatchers.IO) {
            val user = userSessionRepository.currentUser.first()
            // It takes a one-time snapshot of the user, and when nobody is signed in it returns
            // without writing.
            val userId = user?.id ?: return@launch

            // When the user has no settings row, it starts from UserSettings defaults for that
            // user id.
            val currentSettings = userSettingsDao.getSettingsForUserOnce(userId) ?: UserSettings(userId = userId)

            // The enum names must match: LIST maps to LibraryLayout.LIST, and a name missing from
            // LibraryLayout makes valueOf throw IllegalArgumentException.
            val updatedSettings = currentSettings.copy(
                defaultLibraryLayout = LibraryLayout.valueOf(viewType.name),
                updatedAt = System.currentTimeMillis()
            )
            // The whole copied row is written, so every other settings field keeps the value that
            // was just read.
            userSettingsDao.insert(updatedSettings)
        }
    }
}
