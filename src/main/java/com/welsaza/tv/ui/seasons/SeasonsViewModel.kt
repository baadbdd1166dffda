/*
 * View-model behind a TV show's season screen. It reads a show id and an optional season from the
 * saved navigation state, observes the show row, its credits and the active user's episodes, and
 * exposes each as a StateFlow that stays active for five seconds after the last collector leaves.
 * Episodes are grouped into a season map, from which season numbers, the selected season's
 * episodes, the all-watched flag and a resume target are derived. The init block picks a starting
 * season once the map first has content. Action methods write per-user MediaUserState rows through
 * the DAO, and their effects reach the screen only through the observed flows.
 */
package com.welsaza.tv.ui.seasons

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.MediaItemCreditDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.MovieRecommendationRepository
import com.welsaza.tv.data.repository.PersonDetails
import com.welsaza.tv.data.repository.PersonDetailsRepository
import com.welsaza.tv.data.repository.ScoredRecommendation
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.util.ArtworkResolver
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class SeasonsViewModel @Inject constructor(
    private val mediaItemDao: MediaItemDao,
    private val mediaUserStateDao: MediaUserStateDao,
    private val mediaItemCreditDao: MediaItemCreditDao,
    private val tmdbRepository: TmdbRepository,
    private val movieRecommendationRepository: MovieRecommendationRepository,
    private val personDetailsRepository: PersonDetailsRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val userRepository: UserRepository,
    private val artworkResolver: ArtworkResolver,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * -1L marks a missing argument; every DAO-backed flow and action checks for it and falls back
     * to an empty value or does nothing, instead of querying with it.
     */
    private val showId: Long = savedStateHandle.get<Long>("showId") ?: -1L
    /**
     * -1 means no season was requested, so the init block computes one.
     */
    private val initialSeason: Int = savedStateHandle.get<Int>("season") ?: -1

    /**
     * Without a valid id this is a plain MutableStateFlow that never leaves null, so isLoading
     * stays true and every flow derived from the show keeps its default.
     */
    private val _show: StateFlow<LogicalMediaItem?> = if (showId != -1L) mediaItemDao.observeById(showId).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    ) else MutableStateFlow(null)

    // Admin status of the active user
    val isAdmin: StateFlow<Boolean> = combine(
        userPreferencesRepository.getActiveUserId,
        userRepository.getAllUsers()
    ) { activeId, allUsers ->
        val activeUser = allUsers.find { it.id == activeId }
        // No active user, or an id not found in the user list, gives false rather than null.
        activeUser?.isAdmin == true
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Show details for the header
    val showTitle: StateFlow<String?> = _show.map { show ->
        show?.metadata?.title
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * The prioritizeLocalArtwork value itself is ignored; combining it only makes the backdrop
     * resolve again when that preference changes. While the show is null, isAvailable defaults to
     * true.
     */
    val showBackdropUrl: StateFlow<Any?> = combine(
        _show,
        artworkResolver.prioritizeLocalArtwork
    ) { show, _ ->
        artworkResolver.resolveBackdrop(show, isAvailable = show?.isAvailable ?: true)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Same pattern as the backdrop: it re-resolves when the show row or the artwork preference
     * emits.
     */
    val showLogoUrl: StateFlow<Any?> = combine(
        _show,
        artworkResolver.prioritizeLocalArtwork
    ) { show, _ ->
        artworkResolver.resolveLogo(show, isAvailable = show?.isAvailable ?: true)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Same pattern again for the poster, defaulting isAvailable to true while nothing is loaded.
     */
    val showPosterUrl: StateFlow<Any?> = combine(
        _show,
        artworkResolver.prioritizeLocalArtwork
    ) { show, _ ->
        artworkResolver.resolvePoster(show, isAvailable = show?.isAvailable ?: true)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val showOverview: StateFlow<String?> = _show.map { it?.metadata?.overview }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    val showGenre: StateFlow<String?> = _show.map { com.welsaza.tv.util.TmdbGenreNames.displayCsv(it?.metadata?.genresCsv, true) }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    val showCertification: StateFlow<String?> = _show.map { it?.metadata?.certification }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    val numberOfSeasons: StateFlow<Int?> = _show.map { it?.metadata?.numberOfSeasons }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    // Favourite status
    val showUserState: StateFlow<MediaUserState?> = combine(
        _show,
        userPreferencesRepository.getActiveUserId
    ) { item, activeUserId ->
        if (activeUserId == null) null
        else item?.userState?.takeIf { it.userId == activeUserId }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Credits are only queried for a valid id; otherwise the list stays empty permanently.
     */
    val castAndCrew: StateFlow<List<MediaItemCreditWithPerson>> = if (showId != -1L)
        mediaItemCreditDao.observeCreditsForItem(showId).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    else MutableStateFlow(emptyList())

    /**
     * A show not loaded yet gets no recommendations.
     */
    val recommendations: StateFlow<List<ScoredRecommendation>> = _show.flatMapLatest { item ->
        if (item == null) flowOf(emptyList())
        else flow { emit(movieRecommendationRepository.recommendationsFor(showId, true)) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The preference is false until the repository's first value arrives.
     */
    val hideAdditionalDetailsData: StateFlow<Boolean> = userPreferencesRepository.getHideAdditionalDetailsData
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * The person chosen through openPerson; null means no person is selected and personDetails is
     * null.
     */
    private val _selectedPersonId = MutableStateFlow<Int?>(null)
    val personDetails: StateFlow<PersonDetails?> = _selectedPersonId.flatMapLatest { id ->
        if (id == null) flowOf(null) else flow<PersonDetails?> {
            // Emitting null first clears the previous person's details while the new load runs;
            // flatMapLatest cancels an unfinished load if another person is opened meanwhile.
            emit(null)
            emit(personDetailsRepository.loadPersonDetails(id, showId))
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    
    // We need to fetch episodes for the show
    private val _episodes: StateFlow<List<LogicalMediaItem>> = if (showId != -1L) {
        // Switching the active user swaps the episode query for that user's rows; with no active
        // user the list is empty.
        userPreferencesRepository.getActiveUserId.flatMapLatest { activeUserId ->
            if (activeUserId == null) {
                flowOf(emptyList())
            } else {
                mediaItemDao.observeEpisodesForShow(showId, userId = activeUserId)
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    } else {
        MutableStateFlow(emptyList())
    }

    /**
     * Episodes with no season number are grouped under 0, and key 0 is then filtered out along
     * with any real season 0. Null episode numbers sort as 0, so they come first. toSortedMap
     * keeps seasons ascending, so flattening the map yields season 1 episode 1, then 1-2, and so
     * on. For example, seasons {3, 1} become keys [1, 3].
     */
    val seasonsMap: StateFlow<Map<Int, List<LogicalMediaItem>>> = _episodes.map { episodes ->
        episodes.groupBy { it.item.seasonNumber ?: 0 }
            .filterKeys { it != 0 }
            .mapValues { entry -> entry.value.sortedBy { it.item.episodeNumber ?: 0 } }
            .toSortedMap()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * Ascending, because the map is sorted.
     */
    val seasonNumbers: StateFlow<List<Int>> = seasonsMap.map { it.keys.toList() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * A show with no episodes counts as not watched, and an episode without a user state counts as
     * unwatched.
     */
    val allEpisodesWatched: StateFlow<Boolean> = seasonsMap.map { seasons ->
        seasons.values.flatten().let { episodes ->
            episodes.isNotEmpty() && episodes.all { it.userState?.isCompleted == true }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Null until the init block or selectSeason sets it.
     */
    private val _selectedSeason = MutableStateFlow<Int?>(null)
    val selectedSeason = _selectedSeason.asStateFlow()

    // Episode card that should receive focus when returning to the season screen.
    var lastFocusedEpisodeId: Long? = null
    // Whether the screen-entry focus restore should run again.
    var pendingFocusRestore = false

    /**
     * A selected season that is not in the map, or no selection at all, yields an empty list.
     */
    val selectedSeasonEpisodes: StateFlow<List<LogicalMediaItem>> = combine(seasonsMap, selectedSeason) { map, selected ->
        selected?.let { map[it] } ?: emptyList()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Picks the episode that a play or resume action targets, searching in season-then-episode
     * order.
     */
    val resumeEpisodeId: StateFlow<Long> = combine(_episodes, seasonsMap) { _, seasons ->
        val allEpisodes = seasons.values.flatten()
        val resumeEpisode = allEpisodes.firstOrNull { episode ->
            val state = episode.userState
            // A null resume position counts as 0, so only an unfinished episode with some progress
            // qualifies.
            state != null && !state.isCompleted && (state.resumePositionMs ?: 0L) > 0
        }

        if (resumeEpisode != null) {
            resumeEpisode.item.id
        } else {
            // With no partial episode, the target is the one after the last completed episode. For
            // example, with E1 and E2 done and E3 untouched, it is E3. If the last completed
            // episode is the final one, that episode itself is the target. With nothing completed,
            // the target is the first episode, or -1 when there are no episodes.
            val lastCompletedIndex = allEpisodes.indexOfLast { it.userState?.isCompleted == true }
            if (lastCompletedIndex >= 0 && lastCompletedIndex + 1 < allEpisodes.size) {
                allEpisodes[lastCompletedIndex + 1].item.id
            } else if (lastCompletedIndex >= 0) {
                allEpisodes[lastCompletedIndex].item.id
            } else {
                allEpisodes.firstOrNull()?.item?.id ?: -1L
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), -1L)

    // isLoading tracks only show metadata (title, imagery, etc).
    // Episode data is covered by seasonsMap defaulting to emptyMap().
    val isLoading: StateFlow<Boolean> = _show.map { show ->
        show == null
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * No replay or buffer, so an event emitted while nothing collects it is not delivered later.
     */
    private val _navigateBackEvent = MutableSharedFlow<Unit>()
    val navigateBackEvent = _navigateBackEvent.asSharedFlow()

    /**
     * True while toggleAllWatched is writing; repeated calls in that time return immediately.
     */
    private val _isTogglingAllWatched = MutableStateFlow(false)
    val isTogglingAllWatched = _isTogglingAllWatched.asStateFlow()

    init {
        // Initialize selection based on resume point when data is ready
        viewModelScope.launch {
            // Suspends until the season map first has content. For a show whose episodes never
            // arrive, or that has only season-0 episodes, this never completes and the selection
            // stays null.
            val (seasons, _) = combine(seasonsMap, _episodes) { seasons, episodes ->
                seasons to episodes
            }.first { (seasons, _) ->
                // Trigger as soon as seasons are available
                seasons.isNotEmpty()
            }
            // A season chosen through selectSeason before the data arrived is kept.
            if (_selectedSeason.value == null) {
                 val availableSeasonNumbers = seasons.keys.toList()

                 // 1. Prefer initialSeason if provided AND it exists in the available show data.
                 //    This prevents selecting a season that doesn't exist.
                 if (initialSeason != -1 && availableSeasonNumbers.contains(initialSeason)) {
                     _selectedSeason.value = initialSeason
                 } else {
                     // 2. Otherwise, calculate default based on resume point
                     val allEpisodes = seasons.values.flatten()
                     
                     val resumeEpisode = allEpisodes.firstOrNull { episode ->
                         val state = episode.userState
                         state != null && !state.isCompleted && (state.resumePositionMs ?: 0L) > 0
                     }

                     // Uses the same preference order as resumeEpisodeId, but yields a season
                     // number. The result may be null if the chosen episode has no season.
                     var defaultSeason: Int? = if (resumeEpisode != null) {
                          resumeEpisode.item.seasonNumber
                     } else {
                         // Find last completed episode
                         val lastCompletedIndex = allEpisodes.indexOfLast { it.userState?.isCompleted == true }
                         if (lastCompletedIndex >= 0 && lastCompletedIndex + 1 < allEpisodes.size) {
                             allEpisodes[lastCompletedIndex + 1].item.seasonNumber
                         } else if (lastCompletedIndex >= 0) {
                             val currentEpisode = allEpisodes[lastCompletedIndex]
                             currentEpisode.item.seasonNumber
                         } else {
                             null
                         }
                     }
                     
                     // Fallback to first season if calculated is not in available seasons
                     if (defaultSeason == null || !availableSeasonNumbers.contains(defaultSeason)) {
                         // The map is non-empty at this point, so first() returns its lowest
                         // season. For example, a resume episode with a null season in a show with
                         // seasons [1, 2] falls back to 1.
                         defaultSeason = availableSeasonNumbers.first()
                     }

                     _selectedSeason.value = defaultSeason
                 }
            }
        }
    }

    /**
     * There is no check that the season exists; an unknown season makes selectedSeasonEpisodes
     * empty.
     */
    fun selectSeason(season: Int) {
        _selectedSeason.value = season
    }

    fun openPerson(personId: Int) {
        _selectedPersonId.value = personId
    }

    /**
     * Reads the current map snapshot. If the season is not in it yet, nothing is written.
     */
    fun markSeasonWatched(season: Int) {
        viewModelScope.launch {
            val activeUserId = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            val episodes = seasonsMap.value[season] ?: return@launch
            // One timestamp is shared by every row in this batch. Rows are inserted one at a time,
            // not in a single transaction.
            val now = System.currentTimeMillis()
            episodes.forEach { episode ->
                val state = episode.userState ?: MediaUserState(activeUserId, episode.item.id)
                // Completed episodes get their resume position set to the duration when a positive
                // duration is known, otherwise 0. Episodes with no state row get a new one for the
                // active user.
                mediaUserStateDao.insert(
                    state.copy(
                        isCompleted = true,
                        resumePositionMs = if (state.durationMs != null && state.durationMs > 0) state.durationMs else 0,
                        lastPlayedAt = now
                    )
                )
            }
        }
    }

    /**
     * The reverse of markSeasonWatched: it clears completion and progress for every episode in the
     * season snapshot.
     */
    fun markSeasonUnwatched(season: Int) {
        viewModelScope.launch {
            val activeUserId = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            val episodes = seasonsMap.value[season] ?: return@launch
            val now = System.currentTimeMillis()
            episodes.forEach { episode ->
                val state = episode.userState ?: MediaUserState(activeUserId, episode.item.id)
                mediaUserStateDao.insert(
                    state.copy(
                        isCompleted = false,
                        resumePositionMs = 0,
                        lastPlayedAt = now
                    )
                )
            }
        }
    }

    /**
     * Refreshes run one after another, each awaited before the next. A season missing from the
     * snapshot does nothing.
     */
    fun refreshSeasonMetadata(season: Int) {
        viewModelScope.launch {
            val episodes = seasonsMap.value[season] ?: return@launch
            episodes.forEach { episode ->
                // Force a metadata refresh for each episode of the selected season only.
                tmdbRepository.getOrFetchMetadata(episode.item.id, force = true)
            }
        }
    }

    /**
     * Null when the season is unknown or has no episodes; otherwise it returns the lowest-numbered
     * episode, given the map's ordering.
     */
    fun getFirstEpisodeId(season: Int): Long? {
        return seasonsMap.value[season]?.firstOrNull()?.item?.id
    }

    fun toggleAllWatched() {
        // The flag is checked before launching and set inside the coroutine.
        if (_isTogglingAllWatched.value) return

        viewModelScope.launch {
            _isTogglingAllWatched.value = true
            try {
                val activeUserId = userPreferencesRepository.getActiveUserId.first() ?: return@launch
                val allEpisodes = seasonsMap.value.values.flatten()
                if (allEpisodes.isEmpty()) return@launch
                
                // The direction depends on the snapshot: if every episode is watched, all are
                // cleared; if any episode is unwatched, including a partly watched show, all are
                // marked watched.
                val isWatched = allEpisodesWatched.value
                val now = System.currentTimeMillis()

                allEpisodes.forEach { episode ->
                    // If state is missing (null), it is currently unwatched.
                    val currentState = episode.userState ?: MediaUserState(activeUserId, episode.item.id)
                    
                    val newState = if (isWatched) {
                        // Mark all as unwatched.
                        currentState.copy(isCompleted = false, resumePositionMs = 0, lastPlayedAt = now)
                    } else {
                        // Mark all as watched.
                        currentState.copy(
                            isCompleted = true,
                            resumePositionMs = if (currentState.durationMs != null && currentState.durationMs > 0) currentState.durationMs else 0,
                            lastPlayedAt = now
                        )
                    }
                    
                    mediaUserStateDao.insert(newState)
                }
            } finally {
                // The finally block resets the flag on normal completion, on the early returns
                // above, and on exceptions.
                _isTogglingAllWatched.value = false
            }
        }
    }

    fun toggleShowFavourite() {
        viewModelScope.launch {
            val activeUserId = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            if (showId == -1L) return@launch
            // A stored state that belongs to another user is ignored, and a fresh state for the
            // active user is used instead, so favouriting starts from false.
            val currentState = _show.value?.userState?.takeIf { it.userId == activeUserId }
                ?: MediaUserState(activeUserId, showId)
            // Toggling also stamps lastPlayedAt with the current time.
            val newFavoriteStatus = !currentState.isFavourite
            val newState = currentState.copy(
                isFavourite = newFavoriteStatus,
                lastPlayedAt = System.currentTimeMillis()
            )
            mediaUserStateDao.insert(newState)
        }
    }

    fun refreshShowMetadata() {
        viewModelScope.launch {
            if (showId == -1L) return@launch
            // force = true asks the repository to fetch again even if it already has metadata.
            tmdbRepository.getOrFetchMetadata(showId, force = true)
        }
    }

    /**
     * Order: hide the show row, then every episode in the current map snapshot, then ask the
     * screen to navigate back. Episodes not yet loaded into the map are not hidden.
     */
    fun hideShow() {
        viewModelScope.launch {
            val activeUserId = userPreferencesRepository.getActiveUserId.first() ?: return@launch
            if (showId == -1L) return@launch
            val now = System.currentTimeMillis()

            // Hide the show itself
            val currentShowState = _show.value?.userState?.takeIf { it.userId == activeUserId }
                ?: MediaUserState(activeUserId, showId)
            // The show's hidden flag is written for the active user only; other users' rows are
            // not touched here.
            val newShowState = currentShowState.copy(isHidden = true, lastPlayedAt = now)
            mediaUserStateDao.insert(newShowState)

            // Hide all episodes
            val allEpisodes = seasonsMap.value.values.flatten()
            allEpisodes.forEach { episode ->
                val episodeState = episode.userState ?: MediaUserState(activeUserId, episode.item.id)
                mediaUserStateDao.insert(
                    episodeState.copy(isHidden = true, lastPlayedAt = now)
                )
            }

            // Navigate back
            _navigateBackEvent.emit(Unit)
        }
    }

    /**
     * Only the show row is deleted by this call. The back-navigation event is emitted after the
     * delete returns.
     */
    fun deleteShow() {
        viewModelScope.launch {
            if (showId == -1L) return@launch
            // Delete the show entity
            mediaItemDao.deleteById(showId)
            // Navigate back
            _navigateBackEvent.emit(Unit)
        }
    }
}
