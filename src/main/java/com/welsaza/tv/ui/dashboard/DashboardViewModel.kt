package com.welsaza.tv.ui.dashboard

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.scopedToUser
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.HomeChannelsManager
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.data.sync.SyncProgress
import com.welsaza.tv.ui.components.LoadState
import com.welsaza.tv.ui.components.timeoutLoadingToEmpty
import com.welsaza.tv.util.ArtworkResolver
import com.welsaza.tv.util.CertificationMapper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

private const val TAG = "DashboardViewModel"

/**
 * Backs the home dashboard rows (continue watching, recently added movies and episodes,
 * favourites), derives the hero backdrop and logo from the focused item, and triggers TMDb
 * metadata checks for newly added items.
 */
@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val mediaItemDao: MediaItemDao,
    private val mediaUserStateDao: MediaUserStateDao,
    private val tmdbRepository: TmdbRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val artworkResolver: ArtworkResolver,
    private val userSessionRepository: UserSessionRepository,
    private val homeChannelsManager: HomeChannelsManager,
    private val syncManager: SyncManager,
) : ViewModel() {

    private val _currentBackdropUrl = MutableStateFlow<Any?>(null)
    val currentBackdropUrl: StateFlow<Any?> = _currentBackdropUrl.asStateFlow()

    /* Logo resolved for the item that currently drives the backdrop. */
    private val _currentLogoUrl = MutableStateFlow<Any?>(null)
    val currentLogoUrl: StateFlow<Any?> = _currentLogoUrl.asStateFlow()

    /* Id of the most recently focused carousel item across all dashboard rows, or null. */
    private val _focusedItemId = MutableStateFlow<Long?>(null)

    fun onCarouselItemFocused(itemId: Long) {
        // Each focus change re-derives the backdrop and logo.
        _focusedItemId.value = itemId
    }

    /**
     * Clears the focused item so the backdrop falls back to the first available row item.
     */
    fun onDashboardEnteredFresh() {
        _focusedItemId.value = null
    }

    /**
     * Most recently added movies (up to 15), filtered for the current user.
     */
    val recentlyAddedMovies: StateFlow<List<LogicalMediaItem>> =
        mediaItemDao.observeRecentlyAddedMovies(15)
            .filterForCurrentUser()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Recently added episode slots, filtered for the current user and grouped by show into
     * carousel items.
     */
    val recentlyAddedEpisodes: StateFlow<List<EpisodeCarouselItem>> =
        mediaItemDao.observeRecentlyAddedEpisodeSlots(
            candidateCap = 500,
            slotCap = 15,
        )
            .filterForCurrentUser()
            .map { episodes -> groupEpisodesByShow(episodes, 15) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Favourited movies and shows of the active user. */
    val favouriteItems: StateFlow<List<LogicalMediaItem>> =
        userPreferencesRepository.getActiveUserId
            .flatMapLatest { userId ->
                val rawFlow = if (userId == null) flowOf(emptyList())
                else mediaItemDao.observeFavouriteMoviesAndShows(userId)
                // Emits empty first so a user switch never briefly shows the previous user's
                // favourites.
                rawFlow.onStart { emit(emptyList()) }
            }
            .filterForCurrentUser()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /* Continue-watching items together with next episodes for the active user, limited to
     * activity within the last [PLAY_NEXT_DECAY_MS]. */
    val playNextItems: StateFlow<List<LogicalMediaItem>> =
        userPreferencesRepository.getActiveUserId
            .flatMapLatest { userId ->
                val rawFlow = if (userId == null) flowOf(emptyList())
                else mediaItemDao.observeContinueWatchingWithNextEpisodesSince(
                    userId = userId,
                    resumeLimit = PLAY_NEXT_MAX,
                    minPositionMs = 30_000L,
                    recentCutoff = System.currentTimeMillis() - PLAY_NEXT_DECAY_MS,
                )
                // The empty emission clears the previous user's rows as soon as the active user
                // changes, before the new query emits. The cutoff is computed only when the user
                // id emits, so it stays fixed until the next switch.
                rawFlow.onStart { emit(emptyList()) }
            }
            .filterForCurrentUser()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val playNextLoadState: StateFlow<LoadState<List<LogicalMediaItem>>> = playNextItems.asRowLoadState()
    val recentlyAddedMoviesLoadState: StateFlow<LoadState<List<LogicalMediaItem>>> = recentlyAddedMovies.asRowLoadState()
    val recentlyAddedEpisodesLoadState: StateFlow<LoadState<List<EpisodeCarouselItem>>> = recentlyAddedEpisodes.asRowLoadState()
    val favouritesLoadState: StateFlow<LoadState<List<LogicalMediaItem>>> = favouriteItems.asRowLoadState()

    /* Set once the initial metadata sweep has run; afterwards new row items are checked as
     * they arrive. [processedItemIdsForTmdb] keeps each item from being checked twice. */
    internal var hasPerformedInitialFullMetadataScan = false
    private val processedItemIdsForTmdb = mutableSetOf<Long>()

    private companion object {
        const val PLAY_NEXT_MAX = 12
        /* Six weeks. */
        const val PLAY_NEXT_DECAY_MS = 42L * 24 * 60 * 60 * 1_000
    }

    init {
        // These collectors keep the recently added flows subscribed for the ViewModel's lifetime.
        // That keeps their .value current for the sweep in onInitialSyncCompleted.
        observeRecentlyAddedMovies()
        observeRecentlyAddedEpisodes()
        setupBackdropDerivation()
        resetFocusOnUserChange()
    }

    /**
     * Starts true so the first dashboard entry requests a focus restore.
     */
    var pendingFocusRestore = true

    /** Scopes items to the current user and, for non-admins, filters them by age rating. */
    private fun Flow<List<LogicalMediaItem>>.filterForCurrentUser(): Flow<List<LogicalMediaItem>> =
        combine(this, userSessionRepository.currentUser) { items, user ->
            val userId = user?.id
            // A null user id is passed through to scopedToUser as is.
            items.scopedToUser(userId).let { scoped ->
                // Non-admin users only see items their age restriction allows.
                if (user != null && !user.isAdmin) {
                    scoped.filter {
                        CertificationMapper.isAllowed(
                            it.metadata?.certificationCountry,
                            it.metadata?.certification,
                            user.ageRestrictionLevel,
                        )
                    }
                } else {
                    scoped
                }
            }
        }

    /** Derives a per-row [LoadState] from the items [StateFlow] + [SyncManager] progress + last-sync timestamp. */
    private fun <T> Flow<List<T>>.asRowLoadState(): StateFlow<LoadState<List<T>>> =
        combine(this, syncManager.syncProgress, userPreferencesRepository.getLastSyncRefresh) { items, progress, lastSync ->
            when {
                // Order matters here. Rows with items show them even while a sync runs. An empty
                // row stays Loading while syncing or before any sync has been recorded, and
                // becomes Empty only after that.
                items.isNotEmpty() -> LoadState.Loaded(items)
                progress.status != SyncProgress.SyncStatus.IDLE -> LoadState.Loading
                lastSync == null -> LoadState.Loading
                else -> LoadState.Empty
            }
        }
            .timeoutLoadingToEmpty()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LoadState.Loading)

    private fun resetFocusOnUserChange() {
        viewModelScope.launch {
            userSessionRepository.currentUser
                .map { it?.id }
                .distinctUntilChanged()
                .drop(1) // skip the initial user; only react to actual switches
                .collect {
                    // After a user switch the backdrop falls back to the new user's first row
                    // item, and focus restore is requested again.
                    _focusedItemId.value = null
                    pendingFocusRestore = true
                }
        }
    }

    private fun setupBackdropDerivation() {
        viewModelScope.launch {
            combine(
                _focusedItemId,
                playNextItems,
                recentlyAddedMovies,
                recentlyAddedEpisodes,
                favouriteItems
            ) { focusedId, pn, rm, re, fv ->
                val episodes = re.flatMapToEpisodes()
                // The focused id is searched across every row. If the item has left all rows, the
                // first item of the first non-empty row is used instead.
                val focused = focusedId?.let { id ->
                    (pn + rm + episodes + fv).find { it.item.id == id }
                }
                // The fallback order is continue watching, then recent movies, recent episodes,
                // and finally favourites.
                focused ?: pn.firstOrNull() ?: rm.firstOrNull() ?: episodes.firstOrNull() ?: fv.firstOrNull()
            }
                .combine(artworkResolver.prioritizeLocalArtwork){ item, _ -> item }
                .collect { item ->
                    if (item != null) {
                        // This runs again whenever prioritizeLocalArtwork emits, because the
                        // combine above discards that value. With every row empty the item is
                        // null, and the last backdrop and logo stay in place.
                        val backdropUrl = artworkResolver.resolveBackdrop(
                            item,
                            item.isAvailable
                        )
                        val logoUrl = artworkResolver.resolveLogo(item, item.isAvailable)
                        if (backdropUrl != _currentBackdropUrl.value) {
                            _currentBackdropUrl.value = backdropUrl
                        }
                        if (logoUrl != _currentLogoUrl.value) {
                            _currentLogoUrl.value = logoUrl
                        }
                    }
                }
        }
    }

    /**
     * Removes an item from "Continue Watching" for the active user by updating its
     * [MediaUserState], then re-syncs the Continue Watching home channel.
     */
    fun removeFromContinueWatching(mediaItemId: Long) {
        viewModelScope.launch {
            // Without an active user nothing is hidden.
            val activeUserId = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            // Without a stored state a fresh one is created. copy keeps every other field of an
            // existing state.
            val currentState = mediaUserStateDao.getByUserAndItem(activeUserId, mediaItemId)
                ?: MediaUserState(activeUserId, mediaItemId)
            mediaUserStateDao.insert(
                currentState.copy(hiddenFromContinueWatching = true)
            )
            // This runs after the insert, so the home channel reads the hidden flag.
            homeChannelsManager.syncContinueWatchingChannel()
        }
    }

    /**
     * Triggers the one-time full metadata sweep over the recently added rows. Idempotent via
     * [hasPerformedInitialFullMetadataScan].
     */
    fun onInitialSyncCompleted() {
        // This check runs outside the coroutine. A repeat call made before the first sweep
        // finishes sweeps again, but processed ids are still skipped.
        if (hasPerformedInitialFullMetadataScan) return

        viewModelScope.launch {
            recentlyAddedMovies.value.forEach { item ->
                if (item.item.id !in processedItemIdsForTmdb) {
                    requestMetadataCheck(item)
                    // An id is marked processed once its request is launched, not when it
                    // succeeds. A failed fetch is not retried here.
                    processedItemIdsForTmdb.add(item.item.id)
                }
            }
            recentlyAddedEpisodes.value.flatMapToEpisodes().forEach { item ->
                if (item.item.id !in processedItemIdsForTmdb) {
                    requestMetadataCheck(item)
                    processedItemIdsForTmdb.add(item.item.id)
                }
            }
            // The flag is set only after both loops run. Until then the row collectors ignore
            // newly arrived items.
            hasPerformedInitialFullMetadataScan = true
        }
    }

    /**
     * Requests a metadata check (TMDb fetch if needed); failures are logged.
     */
    private fun requestMetadataCheck(item: LogicalMediaItem) {
        // Each check runs in its own coroutine, so one failure is logged without stopping the
        // others.
        viewModelScope.launch {
            try {
                tmdbRepository.getOrFetchMetadata(item.item.id)
            } catch (e: Exception) {
                Log.e(
                    "DashboardViewModel",
                    "Error during metadata check for item ${item.item.id}: ${e.message}",
                    e
                )
            }
        }
    }

    private fun observeRecentlyAddedMovies() {
        viewModelScope.launch {
            recentlyAddedMovies.collect { items ->
                if (hasPerformedInitialFullMetadataScan) {
                    items.filter { it.item.id !in processedItemIdsForTmdb }.forEach {
                        requestMetadataCheck(it)
                        processedItemIdsForTmdb.add(it.item.id)
                    }
                }
            }
        }
    }

    private fun observeRecentlyAddedEpisodes() {
        viewModelScope.launch {
            recentlyAddedEpisodes.collect { carouselItems ->
                if (hasPerformedInitialFullMetadataScan) {
                    carouselItems.flatMapToEpisodes().filter { it.item.id !in processedItemIdsForTmdb }.forEach {
                        requestMetadataCheck(it)
                        processedItemIdsForTmdb.add(it.item.id)
                    }
                }
            }
        }
    }

    /**
     * Groups episodes by their parent show, keeping insertion order and at most [limit] groups.
     * Episodes without a parent form their own group; single-episode groups become
     * [EpisodeCarouselItem.Single].
     */
    private fun groupEpisodesByShow(episodes: List<LogicalMediaItem>, limit: Int): List<EpisodeCarouselItem> {
        // LinkedHashMap keeps first-seen order, so groups follow the order the DAO returns.
        val groups = LinkedHashMap<Any, MutableList<LogicalMediaItem>>()
        for (item in episodes) {
            // The keys mix Long show ids with "orphan:<id>" strings, so an episode without a
            // parent never merges with a show of the same number. For example, parent 7 and orphan
            // 7 give the keys 7L and "orphan:7".
            val key: Any = item.item.parentId ?: "orphan:${item.item.id}"
            groups.getOrPut(key) { mutableListOf() }.add(item)
        }
        // The limit counts groups, not episodes. Fifteen episodes of one show make one carousel
        // item.
        return groups.values.asSequence()
            .take(limit)
            .map { group ->
                val first = group.first()
                val parentId = first.item.parentId
                // Orphan groups always hold one item, so only real shows with two or more episodes
                // become a Group.
                if (group.size != 1 && parentId != null) {
                    // A missing season or episode number sorts last. S1E3 comes before S2E1, and
                    // both come before an episode with no season.
                    val earliest = group.minWith(
                        compareBy(
                            { it.item.seasonNumber ?: Int.MAX_VALUE },
                            { it.item.episodeNumber ?: Int.MAX_VALUE },
                        )
                    )
                    // Null seasons are dropped and the rest deduplicated in ascending order, for
                    // example [2, 1, 2] becomes [1, 2].
                    val seasons = group.mapNotNull { it.item.seasonNumber }.distinct().sorted()
                    EpisodeCarouselItem.Group(group, earliest, seasons, group.size, parentId)
                } else {
                    EpisodeCarouselItem.Single(first)
                }
            }
            .toList()
    }
}

/**
 * Groups expand in place, so episode order follows the carousel order.
 */
internal fun List<EpisodeCarouselItem>.flatMapToEpisodes(): List<LogicalMediaItem> = flatMap {
    when (it) {
        is EpisodeCarouselItem.Single -> listOf(it.episode)
        is EpisodeCarouselItem.Group -> it.episodes
    }
}

fun LogicalMediaItem.toDashboardCard(): DashboardCard? {
    // Items without metadata produce no card.
    val metadata = metadata ?: return null
    val userState = userState
    
    val subtitleParts = mutableListOf<String>()
    // An episode with a season number gets a subtitle like "S2E5". Any other item falls back to
    // the release year.
    if (item.type == MediaItemType.EPISODE && item.seasonNumber != null) {
        subtitleParts.add("S${item.seasonNumber}")
        if (item.episodeNumber != null) {
            subtitleParts.add("E${item.episodeNumber}")
        }
    } else if (metadata.releaseYear != null) {
        subtitleParts.add(metadata.releaseYear.toString())
    }
    
    // durationMs > 0 guards the division. Capping at duration keeps progress at most 1, e.g.
    // 30000/120000 gives 0.25.
    val progress = if (userState?.durationMs != null && userState.resumePositionMs != null && userState.durationMs > 0) {
        userState.resumePositionMs.coerceAtMost(userState.durationMs).toFloat() / userState.durationMs
    } else null
    
    return DashboardCard(
        id = item.id,
        title = metadata.title,
        subtitle = subtitleParts.joinToString("").takeIf { it.isNotBlank() },
        posterUrl = metadata.remotePosterUrl,
        backdropUrl = metadata.remoteBackdropUrl,
        progress = progress
    )
}
