/*
 * Re-matches one library item to TMDB data. The item id comes from saved state, and the stored
 * item sets both the item type and the starting search filter. Typed queries pass through a
 * debounced flow into performSearch, which fills searchResults. A movie result rewrites the item
 * and its V2 metadata row, then forces a metadata refetch. A show result either moves this show's
 * episodes under the chosen show, when the item is a TV_SHOW, or switches to EpisodePicker mode
 * and loads every season so onEpisodeSelected can finish the match. Outcomes go out on two shared
 * flows, and failures are only logged.
 */
package com.welsaza.tv.ui.details

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.model.TmdbShowResult
import com.welsaza.tv.data.repository.TmdbCollectionRepository
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.TmdbApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

private const val TAG = "MetadataOverrideVM"

@HiltViewModel
class MetadataOverrideViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val tmdbApi: TmdbApi,
    @param:Named("TmdbApiKey") private val tmdbApiKey: String,
    private val mediaItemDao: MediaItemDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val tmdbRepository: TmdbRepository,
    private val tmdbCollectionRepository: TmdbCollectionRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) : ViewModel() {

    // Accept either the "mediaItemId" or the "showId" argument key; -1 when neither is set.
    private val mediaItemId: Long = savedStateHandle.get<Long>("mediaItemId")
        ?: savedStateHandle.get<Long>("showId")
        ?: -1L

    // ── Search results panel ───────────────────────────────────────────────
    private val _searchQuery = MutableStateFlow("")
    /**
     * Holds the text exactly as typed; the pipeline in init decides when a search actually runs.
     */
    val searchQuery = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<TmdbSearchResult>>(emptyList())
    val searchResults = _searchResults.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching = _isSearching.asStateFlow()

    /**
     * performSearch cancels this job and bumps searchGeneration, so only the newest search can
     * clear isSearching. For example, search A gets generation 1 and search B gets 2; when A's
     * finally runs it sees 1 != 2 and leaves the spinner on.
     */
    private var searchJob: Job? = null
    private var searchGeneration = 0

    /**
     * With no replay, a success emitted while nothing is collecting is dropped.
     */
    private val _onSuccess = MutableSharedFlow<Unit>()
    val onSuccess = _onSuccess.asSharedFlow()

    // Emitted with the target show's ID after this show's episodes were moved to it.
    private val _onShowFixSuccess = MutableSharedFlow<Long>()
    val onShowFixSuccess = _onShowFixSuccess.asSharedFlow()

    // ── Item type ─────────────────────────────────────────────────────────
    private val _itemType = MutableStateFlow(OverrideItemType.MOVIE)
    /**
     * Reads MOVIE until the lookup in init finishes. It also stays MOVIE when the id is -1 or the
     * stored item is neither an EPISODE nor a SHOW.
     */
    val itemType = _itemType.asStateFlow()

    private val _searchFilter = MutableStateFlow(OverrideItemType.MOVIE)
    /**
     * Starts equal to the item type but can be changed by the user, and it alone picks the TMDB
     * endpoint in performSearch.
     */
    val searchFilter = _searchFilter.asStateFlow()

    // ── Episode picker state ───────────────────────────────────────────────
    private val _mode = MutableStateFlow<OverridePanelMode>(OverridePanelMode.Search)
    /**
     * Search lists results. EpisodePicker shows episodeRows for selectedShow.
     */
    val mode = _mode.asStateFlow()

    private val _selectedShow = MutableStateFlow<TmdbShowResult?>(null)
    /**
     * Set only when entering EpisodePicker mode; onEpisodeSelected returns early without it.
     */
    val selectedShow = _selectedShow.asStateFlow()

    private val _episodeRows = MutableStateFlow<List<EpisodePickerRow>>(emptyList())
    /**
     * A flat list in which each season header is followed by that season's episodes, with seasons
     * in ascending order.
     */
    val episodeRows = _episodeRows.asStateFlow()

    private val _isLoadingEpisodes = MutableStateFlow(false)
    val isLoadingEpisodes = _isLoadingEpisodes.asStateFlow()

    init {
        viewModelScope.launch {
            // -1 means no id argument was given, so the MOVIE defaults stay.
            if (mediaItemId == -1L) return@launch
            val item = mediaItemDao.getById(mediaItemId)
            // A missing item (null) falls to else and is treated as a movie.
            val type = when (item?.type) {
                MediaItemType.EPISODE -> OverrideItemType.EPISODE
                MediaItemType.SHOW    -> OverrideItemType.TV_SHOW
                else                  -> OverrideItemType.MOVIE
            }
            _itemType.value = type
            // Setting both keeps the first search aimed at the same kind of item being fixed.
            _searchFilter.value = type
        }

        // Blank queries never reach the search because onSearchQueryChanged clears the results
        // itself. The 500 ms debounce plus distinctUntilChanged means one request per settled
        // query, and a query typed back to its previous value is not searched again. A blank
        // query passes the debounce at once, so a query retyped after clearing is searched again.
        _searchQuery
            .debounce { if (it.isBlank()) 0L else 500L }
            .distinctUntilChanged()
            .filter { it.isNotBlank() }
            .onEach { query -> performSearch(query) }
            .launchIn(viewModelScope)
    }

    /**
     * The same filter is a no-op. Otherwise the results from the other kind are cleared and the
     * current query is searched right away, because an unchanged query would never pass
     * distinctUntilChanged again.
     */
    fun onSearchFilterChanged(filter: OverrideItemType) {
        if (_searchFilter.value == filter) return
        _searchFilter.value = filter
        _searchResults.value = emptyList()
        val current = _searchQuery.value
        if (current.isNotBlank()) performSearch(current)
    }

    fun onSearchQueryChanged(query: String) {
        _searchQuery.value = query
        // The search pipeline drops blank queries, so the results are cleared here instead.
        if (query.isBlank()) _searchResults.value = emptyList()
    }

    private fun performSearch(query: String) {
        searchJob?.cancel()
        // Cancelling before launching means at most one search writes searchResults at a time.
        val generation = ++searchGeneration
        searchJob = viewModelScope.launch {
            _isSearching.value = true
            try {
                // Takes the preference's current value, which may be null.
                val lang = userPreferencesRepository.getPreferredMetadataLanguage.first()

                // The filter is read when the coroutine runs, not when performSearch was called.
                when (_searchFilter.value) {
                    OverrideItemType.MOVIE -> {
                        val response = tmdbApi.searchMovies(
                            apiKey = tmdbApiKey,
                            query = query,
                            language = lang
                        )
                        _searchResults.value = response.results.map { TmdbSearchResult.Movie(it) }
                    }
                    // EPISODE and TV_SHOW both search shows, because an episode is chosen only
                    // after its show is picked.
                    OverrideItemType.EPISODE, OverrideItemType.TV_SHOW -> {
                        // Unlike the movie search, a null language falls back to "en-US" here.
                        val response = tmdbApi.searchTvShows(
                            apiKey = tmdbApiKey,
                            query = query,
                            language = lang ?: "en-US"
                        )
                        _searchResults.value = response.results.map { TmdbSearchResult.TvShow(it) }
                    }
                }
            } catch (e: Exception) {
                // A failed search only logs, and searchResults keeps its previous list.
                // Cancellation by a newer search is an Exception too, so it also lands here.
                Log.e(TAG, "Search failed", e)
            } finally {
                // Only the latest generation may turn the spinner off.
                if (generation == searchGeneration) _isSearching.value = false
            }
        }
    }

    fun onResultSelected(result: TmdbSearchResult) {
        // Without an item id there is nothing to update, so selection is ignored.
        if (mediaItemId == -1L) return

        when (result) {
            is TmdbSearchResult.Movie -> {
                viewModelScope.launch {
                    try {
                        // An item typed as EPISODE becomes a MOVIE and loses its parent and
                        // season/episode numbers.
                        val item = mediaItemDao.getById(mediaItemId) ?: return@launch
                        // For example, an EPISODE with parent 12 and S2E5 becomes a MOVIE with its
                        // parent, season and episode all null. Other types only have their
                        // identity source changed.
                        val fixedItem = if (item.type == MediaItemType.EPISODE)
                            item.copy(
                                type = MediaItemType.MOVIE,
                                parentId = null,
                                seasonNumber = null,
                                episodeNumber = null,
                                identitySource = IdentitySource.USER
                            )
                        else
                            item.copy(identitySource = IdentitySource.USER)
                        // The item is written before the V2 lookup, so if the V2 row is missing
                        // the item stays changed but no refetch or success event follows.
                        mediaItemDao.update(fixedItem)

                        // Manually set the TMDB ID link in V2
                        val v2 = mediaMetadataV2Dao.getById(mediaItemId) ?: return@launch
                        mediaMetadataV2Dao.insert(v2.copy(tmdbId = result.movie.id.toLong(), metadataSource = MetadataSource.USER))
                        // The forced refetch runs after the new tmdbId is stored, so the fetch
                        // uses the user's pick.
                        tmdbRepository.getOrFetchMetadata(mediaItemId, force = true)

                        // If this movie belongs to a TMDB collection, sync that collection.
                        val collectionId = mediaMetadataV2Dao.getById(mediaItemId)?.tmdbCollectionId
                        if (collectionId != null) {
                            // A failed collection sync is only logged, and success is still
                            // emitted.
                            try {
                                tmdbCollectionRepository.syncSingleTmdbCollection(collectionId.toInt())
                            } catch (e: Exception) {
                                Log.w(TAG, "Failed to sync collection $collectionId after override: ${e.message}")
                            }
                        }
                        _onSuccess.emit(Unit)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error matching movie", e)
                    }
                }
            }
            is TmdbSearchResult.TvShow -> {
                // A show item re-parents its episodes. Any other item type, including a movie
                // searched under a TV filter, moves on to picking a single episode.
                if (_itemType.value == OverrideItemType.TV_SHOW) {
                    onShowSelected(result.show)
                } else {
                    // Transition to Episode Picker mode
                    _selectedShow.value = result.show
                    _mode.value = OverridePanelMode.EpisodePicker
                    loadAllEpisodesForShow(result.show.id)
                }
            }
        }
    }

    /**
     * Makes one details call for the season list, then fetches every season concurrently.
     */
    private fun loadAllEpisodesForShow(showId: Int) {
        viewModelScope.launch {
            _isLoadingEpisodes.value = true
            try {
                val show = tmdbApi.getTvShowDetails(showId, tmdbApiKey)
                // A null season list gives no rows, so the picker shows an empty list.
                val seasonNumbers = show.seasons?.map { it.seasonNumber } ?: emptyList()

                val seasons = seasonNumbers.map { seasonNum ->
                    async {
                        // A failing season becomes null and is dropped, so one bad season does not
                        // abort the rest.
                        try { tmdbApi.getTvSeasonDetails(showId, seasonNum, tmdbApiKey) }
                        catch (e: Exception) { null }
                    }
                }.awaitAll().filterNotNull().sortedBy { it.seasonNumber }

                // For example, season 1 with episodes 1 and 2 yields a header for season 1, then
                // episode rows 1-1 and 1-2. Null names fall back to "Season N" or "Episode N".
                val rows = mutableListOf<EpisodePickerRow>()
                for (season in seasons) {
                    rows += EpisodePickerRow.SeasonHeader(
                        seasonNumber = season.seasonNumber,
                        label = season.name ?: "Season ${season.seasonNumber}"
                    )
                    for (ep in season.episodes ?: emptyList()) {
                        rows += EpisodePickerRow.EpisodeRow(
                            showTmdbId = showId,
                            seasonNumber = season.seasonNumber,
                            episodeNumber = ep.episodeNumber,
                            title = ep.name ?: "Episode ${ep.episodeNumber}"
                        )
                    }
                }
                // Rows are published only on success; after a failure the previous rows remain
                // until goBackToSearch clears them.
                _episodeRows.value = rows
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load episodes", e)
            } finally {
                // The loading flag is cleared on success and on failure.
                _isLoadingEpisodes.value = false
            }
        }
    }

    fun onEpisodeSelected(row: EpisodePickerRow.EpisodeRow) {
        if (mediaItemId == -1L) return
        // Episodes can only be matched after a show was chosen in onResultSelected.
        val show = _selectedShow.value ?: return

        viewModelScope.launch {
            try {
                val item = mediaItemDao.getById(mediaItemId) ?: return@launch

                // Find or create the library show for the picked TMDB show.
                val newShowId = tmdbRepository.findOrCreateShowByTmdbId(show)

                // Update the existing episode item in place: fix type, assign to the show,
                // and set the season/episode numbers chosen by the user.
                val fixedEpisode = item.copy(
                    type = MediaItemType.EPISODE,
                    parentId = newShowId,
                    seasonNumber = row.seasonNumber,
                    episodeNumber = row.episodeNumber,
                    identitySource = IdentitySource.USER
                )
                // The item is moved under the library show returned above and given the user's
                // season and episode numbers.
                mediaItemDao.update(fixedEpisode)

                // Link the metadata to the picked show's TMDB ID
                val v2 = mediaMetadataV2Dao.getById(mediaItemId)
                // A missing V2 row is skipped here, unlike the movie path which stops; the refetch
                // and success event still happen.
                if (v2 != null) {
                    // This stores the show's TMDB id. The season and episode that were picked live
                    // only on the item.
                    mediaMetadataV2Dao.insert(v2.copy(tmdbId = show.id.toLong(), metadataSource = MetadataSource.USER))
                }
                tmdbRepository.getOrFetchMetadata(mediaItemId, force = true)

                _onSuccess.emit(Unit)
            } catch (e: Exception) {
                Log.e(TAG, "Error matching episode", e)
            }
        }
    }

    private fun onShowSelected(show: TmdbShowResult) {
        if (mediaItemId == -1L) return
        viewModelScope.launch {
            try {
                // If the chosen show maps back to this same item, the early exit below reports
                // success without moving anything.
                val showId = tmdbRepository.findOrCreateShowByTmdbId(show)

                // The picked show is this item itself; nothing to move.
                if (showId == mediaItemId) { _onSuccess.emit(Unit); return@launch }

                val episodes = mediaItemDao.getEpisodesByParent(mediaItemId)
                // Each episode is processed in turn: it is moved to the target show, its V2 row is
                // linked to the picked TMDB show, and its metadata is refetched.
                for (episode in episodes) {
                    mediaItemDao.update(episode.copy(
                        parentId = showId,
                        identitySource = IdentitySource.USER
                    ))
                    val v2 = mediaMetadataV2Dao.getById(episode.id)
                    if (v2 != null) {
                        mediaMetadataV2Dao.insert(v2.copy(tmdbId = show.id.toLong(), metadataSource = MetadataSource.USER))
                    }
                    tmdbRepository.getOrFetchMetadata(episode.id, force = true)
                }

                // This runs only after every episode was moved. An exception partway leaves the
                // earlier episodes moved and this show item in place.
                mediaItemDao.deleteById(mediaItemId)
                // Reports the target show's id rather than onSuccess, because this item has just
                // been deleted.
                _onShowFixSuccess.emit(showId)
            } catch (e: Exception) {
                Log.e(TAG, "Error re-parenting show", e)
            }
        }
    }

    /**
     * Resets only the picker state; the query and the last search results are kept, so the old
     * list shows again.
     */
    fun goBackToSearch() {
        _mode.value = OverridePanelMode.Search
        _selectedShow.value = null
        _episodeRows.value = emptyList()
    }
}
