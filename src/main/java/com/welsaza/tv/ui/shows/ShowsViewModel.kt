/*
 * Exposes the Shows tab's state as StateFlows derived from the media and settings DAOs, the
 * current user, sync progress and stored preferences. The show list is scoped to the current user,
 * deduplicated by item id and certification-filtered by the profile's age level; the load state,
 * total count and genre shelves all derive from it. Per-user flows use flatMapLatest, so switching
 * profile drops the previous user's query. Every StateFlow keeps its upstream alive for 5 seconds
 * after the last subscriber leaves. setViewType writes the layout to the user's settings, and
 * viewType reads it back from the observed settings.
 */
package com.welsaza.tv.ui.shows

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.LibraryLayout
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.scopedToUser
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.data.sync.SyncProgress
import com.welsaza.tv.ui.components.LoadState
import com.welsaza.tv.ui.components.timeoutLoadingToEmpty
import com.welsaza.tv.ui.genre.GenreCarouselViewModel
import com.welsaza.tv.ui.genre.GenreShelf
import com.welsaza.tv.util.CertificationMapper
import com.welsaza.tv.util.TmdbGenreNames
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.HashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the Shows tab, providing logical TV show items.
 */
@HiltViewModel
class ShowsViewModel @Inject constructor(
    internal val mediaItemDao: MediaItemDao,
    internal val userSettingsDao: UserSettingsDao,
    private val userSessionRepository: UserSessionRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val syncManager: SyncManager
) : ViewModel(), GenreCarouselViewModel {
    /**
     * Plain vars rather than flows, so writing them triggers no UI update; they hold their values
     * for as long as this ViewModel lives.
     */
    override var lastFocusedGenre: String? = null
    override var lastFocusedItemKey: String? = null

    /**
     * ID of the show last focused in the library grid.
     */
    var lastFocusedShowId: Long? = null

    override var pendingFocusRestore: Boolean = false

    /**
     * Reads null both before the repository's first emission and whenever the repository itself
     * yields null.
     */
    val preferredMetadataLanguage: StateFlow<String?> = userPreferencesRepository
        .getPreferredMetadataLanguage
        .stateIn(
            viewModelScope, SharingStarted.WhileSubscribed(5000),
            null
        )

    /**
     * Recomputed whenever either the show rows or the current user change.
     */
    val shows: StateFlow<List<LogicalMediaItem>> = combine(
        mediaItemDao.observeAllShows(),
        userSessionRepository.currentUser,
    ) { list, currentUser ->
        val maxAge = if (currentUser == null || currentUser.isAdmin) null else currentUser.ageRestrictionLevel
        // maxAge is null, meaning no age limit is passed, for admins and when no user is signed
        // in. distinctBy keeps the first row per item id.
        list.scopedToUser(currentUser?.id)
            .distinctBy { it.item.id }
            // Per-profile parental filter: withhold shows your age can't watch.
            .filter { CertificationMapper.isAllowed(it.metadata?.certificationCountry, it.metadata?.certification, maxAge) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Load state for the Shows library tab: content, LOADING while a sync is
     * running or none has finished yet, or EMPTY only once sync has settled
     * with no shows.
     */
    val showsLoadState: StateFlow<LoadState<List<LogicalMediaItem>>> = combine(
        shows,
        syncManager.syncProgress,
        userPreferencesRepository.getLastSyncRefresh,
    ) { list, progress, lastRefresh ->
        when {
            // Content wins over every other state, so a running sync does not replace existing
            // shows with a spinner.
            list.isNotEmpty() -> LoadState.Loaded(list)

            // Any sync status other than IDLE counts as still loading.
            progress.status != SyncProgress.SyncStatus.IDLE -> LoadState.Loading

            // No recorded refresh means no sync has finished yet, so an idle, empty library is
            // reported as Loading rather than Empty.
            lastRefresh == null -> LoadState.Loading

            else -> LoadState.Empty
        }
    }
        .timeoutLoadingToEmpty()
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000), LoadState.Loading
        )

    /** Genre shelves derived from the show list. */
    private val showGenreShelves: Flow<List<GenreShelf>> = shows.map { list ->
        val byGenre = LinkedHashMap<String, MutableList<LogicalMediaItem>>()
        // Maps each lowercase genre key to the first spelling seen for it; byGenre groups items
        // under the same keys.
        val displayNames = HashMap<String, String>()
        // Items without genresCsv are skipped. For example, "Drama, drama ,Comedy," trims to three
        // names and drops the empty entry; if both Drama entries map to "Drama", the item joins
        // drama once and comedy once.
        list.forEach { item ->
            val seen = HashSet<String>()
            (item.metadata?.genresCsv ?: return@forEach).split(',').map { it.trim() }.filter { it.isNotEmpty() }
                .forEach { raw ->
                    val name = TmdbGenreNames.displayName(raw, true)
                    val key = name.lowercase()
                    // seen is per item, so an item enters each genre at most once even when its
                    // CSV repeats that genre.
                    if (seen.add(key)) {
                        displayNames.putIfAbsent(key, name)
                        byGenre.getOrPut(key) { mutableListOf() } += item
                    }
                }
        }
        // Highest vote first, with a missing vote treated as -1. Ties go to the newer year
        // (missing counts as 0), then to the title in ascending order.
        val ranked = compareByDescending<LogicalMediaItem> { it.metadata?.voteAverage ?: -1f }
            .thenByDescending { it.metadata?.releaseYear ?: 0 }
            .thenBy { it.metadata?.title.orEmpty() }
        // Genres with fewer than five shows get no shelf. Shelves are ordered alphabetically,
        // ignoring case.
        byGenre
            .filterValues { it.size >= 5 }
            .map { (key, items) -> GenreShelf(displayNames[key] ?: key, items.sortedWith(ranked)) }
            .distinctBy { it.genre.lowercase() }
            .sortedBy { it.genre.lowercase() }
    }

    /**
     * The user's recently watched shows as a "Continue watching" shelf.
     */
    private val recentlyWatchedShows: Flow<List<LogicalMediaItem>> =
        userSessionRepository.currentUser.flatMapLatest { user ->
            if (user == null) {
                // No user means no recently watched shelf.
                flowOf(emptyList())
            } else {
                mediaItemDao.observeRecentlyWatchedShows(user.id, 20, 30000L).map { rows ->
                    val maxAge = if (user.isAdmin) null else user.ageRestrictionLevel
                    // Admins get no age limit; other users are filtered by their
                    // ageRestrictionLevel, the same way as in shows.
                    rows.scopedToUser(user.id)
                        .filter { CertificationMapper.isAllowed(it.metadata?.certificationCountry, it.metadata?.certification, maxAge) }
                }
            }
        }

    override val genreShelves: StateFlow<List<GenreShelf>> = combine(
        showGenreShelves,
        recentlyWatchedShows,
    ) { byGenre, recentlyWatched ->
        if (recentlyWatched.isNotEmpty()) {
            // The recently watched shelf always comes first, ahead of the alphabetical genres, and
            // is exempt from the five-show minimum.
            listOf(GenreShelf("Continue watching", recentlyWatched)) + byGenre
        } else {
            byGenre
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Active or next-up EPISODES across all shows for the current profile.
     */
    private val continueWatchingEpisodes: Flow<List<LogicalMediaItem>> =
        userSessionRepository.currentUser.flatMapLatest { user ->
            if (user == null) {
                // No user yields no episodes, so no show card gets a badge.
                flowOf(emptyList())
            } else {
                mediaItemDao
                    .observeContinueWatchingWithNextEpisodes(user.id, 40, 30000L)
                    .map { it.scopedToUser(user.id) }
            }
        }

    /** Continue-watching episode keyed by parent SHOW id, for show-card badges. */
    override val continueWatchingEpisodeByShowId: StateFlow<Map<Long, LogicalMediaItem>> =
        continueWatchingEpisodes
            .map { rows ->
                val byShow = LinkedHashMap<Long, LogicalMediaItem>()
                // Only EPISODE rows with a parentId count. putIfAbsent keeps the first row per
                // show, so the DAO's row order decides the badge. For example, rows [A (show 7), B
                // (show 7)] give {7: A}.
                rows.forEach { row ->
                    if (row.item.type == MediaItemType.EPISODE) {
                        row.item.parentId?.let { byShow.putIfAbsent(it, row) }
                    }
                }
                byShow
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** Total number of TV shows in the library. */
    val totalShowCount: StateFlow<Int> = shows
            .map { it.size }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // UserSettings flow for reactive view type updates
    private val userSettingsFlow = userSessionRepository.currentUser.flatMapLatest { currentUser ->
        if (currentUser == null) flowOf(null)
        else userSettingsDao.getSettingsForUser(currentUser.id)
    }

    /** User view type preference (reactive). */
    val viewType: StateFlow<LayoutViewType> = userSettingsFlow
        .map { settings ->
            val layoutName = settings?.defaultLibraryLayout?.name
                ?: "LIST"
            // valueOf throws if the stored LibraryLayout name has no LayoutViewType constant with
            // the same name. LIST is used when there is no user or no settings.
            LayoutViewType.valueOf(layoutName)
        }
        .stateIn(
            viewModelScope, SharingStarted.WhileSubscribed(5000),
            LayoutViewType.LIST
        )

    /**
     * Runs in the background and returns immediately. The current user is read once, and nothing
     * happens when no user is signed in.
     */
    fun setViewType(viewType: LayoutViewType) {
        viewModelScope.launch(Dispatchers.IO) {
            val currentUser = userSessionRepository.currentUser.first()
            val userId = currentUser?.id ?: return@launch
            // Starts from default settings for a user who has none stored yet.
            val existingSettings = userSettingsDao.getSettingsForUserOnce(userId) ?: UserSettings(userId)
            // Converts by name, so LibraryLayout needs a constant matching every LayoutViewType
            // value, or valueOf throws.
            val settings = existingSettings.copy(
                defaultLibraryLayout = LibraryLayout.valueOf(viewType.name),
                updatedAt = System.currentTimeMillis()
            )
            // viewType is not set here directly; it reflects the change only through
            // userSettingsFlow's observation of the stored settings.
            userSettingsDao.insert(settings)
        }
    }
}
