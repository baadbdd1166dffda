package com.welsaza.tv.ui.details

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.model.TmdbShowResult
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.network.TmdbApi
import com.welsaza.tv.util.FilenameParser
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Private at file level, so other files can declare their own TAG without clashing.
 */
private const val TAG = "BulkReclassifyVM"

@HiltViewModel
class BulkEpisodeReclassifyViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val tmdbApi: TmdbApi,
    @Named("TmdbApiKey") private val tmdbApiKey: String,
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val tmdbRepository: TmdbRepository
) : ViewModel() {

    /**
     * -1 means no item id was passed; init then skips loading, mappings stay empty, and
     * applyBulkSplit stops early.
     */
    private val mediaItemId: Long = savedStateHandle["mediaItemId"] ?: -1L

    private val _mode = MutableStateFlow<BulkReclassifyMode>(BulkReclassifyMode.ShowPicker)
    val mode: StateFlow<BulkReclassifyMode> = _mode.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<TmdbSearchResult>>(emptyList())
    val searchResults: StateFlow<List<TmdbSearchResult>> = _searchResults.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    private val _selectedShow = MutableStateFlow<TmdbShowResult?>(null)
    val selectedShow: StateFlow<TmdbShowResult?> = _selectedShow.asStateFlow()

    /** Per-file episode-number mappings filled from filenames, for the Confirm preview. */
    private val _mappings = MutableStateFlow<List<BulkReclassifyMapping>>(emptyList())
    val mappings: StateFlow<List<BulkReclassifyMapping>> = _mappings.asStateFlow()

    private val _onSuccess = MutableSharedFlow<Long>()
    val onSuccess: SharedFlow<Long> = _onSuccess.asSharedFlow()

    private val _errorEvents = MutableSharedFlow<String>()
    val errorEvents: SharedFlow<String> = _errorEvents.asSharedFlow()

    init {
        viewModelScope.launch {
            if (mediaItemId != -1L) loadInitialMappings()
        }

        // Waits for 500 ms of no typing (a blank query passes at once, so a query retyped after
        // clearing is searched again), ignores repeats, and never searches a blank query.
        _searchQuery
            .debounce { if (it.isBlank()) 0L else 500L }
            .distinctUntilChanged()
            .filter { it.isNotBlank() }
            .onEach { performSearch(it) }
            .launchIn(viewModelScope)
    }

    /**
     * Load the bundle's files, parse each filename's episode number, and
     * pre-fill the search box from the pack's shared name — turning this
     * from "search manually" into "verify and fix." Nothing is persisted
     * until the user explicitly confirms a target show.
     */
    private suspend fun loadInitialMappings() {
        withContext(Dispatchers.IO) {
            val files = mediaFileDao.getFilesByItemId(mediaItemId)
            _mappings.value = files.map { file ->
                val match = FilenameParser.standaloneEpisodeRegex.find(file.filename)
                // Files whose name has no match, or whose group is not a valid Int, get a null
                // episode number and are skipped at apply time.
                BulkReclassifyMapping(file, match?.groupValues?.get(1)?.toIntOrNull())
            }
            // Pre-fill the search box from the pack's shared name so the
            // user verifies and fixes rather than searching from scratch.
            // Only fills an empty box (never clobbers user input) and only
            // when all files share one name — a mixed bundle gives no reliable
            // seed. cleanPackNameForSearch strips pack-descriptor words.
            val packName = files.mapNotNull { it.packName }.distinct().singleOrNull()
            if (!packName.isNullOrBlank() && _searchQuery.value.isEmpty()) {
                // Setting the query here also starts a search through the debounced pipeline in
                // init.
                _searchQuery.value = cleanPackNameForSearch(FilenameParser.parse(packName).title)
            }
        }
    }

    /**
     * Strip pack/collection descriptor words so the query is closer to the
     * show's title.
     */
    private fun cleanPackNameForSearch(packName: String): String {
        var q = packName
        // Longer phrases come before the words inside them: "complete" must run after "complete
        // series", or "Foo Complete Series" would lose only "Complete" and keep "Series".
        listOf(
            "complete animated series", "complete series", "complete collection",
            "all episodes", "animated series", "collection", "complete"
        ).forEach { word -> q = q.replace(word, "", ignoreCase = true) }
        // Removals leave gaps, so runs of whitespace collapse to one space: "Foo  Collection  Bar"
        // becomes "Foo Bar".
        return q.replace(Regex("\\s+"), " ").trim()
    }

    fun onSearchQueryChanged(query: String) {
        _searchQuery.value = query
        // Blank queries are filtered out of the search pipeline, so old results are cleared here
        // instead.
        if (query.isBlank()) _searchResults.value = emptyList()
    }

    private var searchJob: Job? = null

    private fun performSearch(query: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _isSearching.value = true
            try {
                val response = tmdbApi.searchTvShows(tmdbApiKey, query)
                _searchResults.value = response.results.map { TmdbSearchResult.TvShow(it) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Show search failed", e)
                // On failure the previous results stay in place.
                _errorEvents.emit("Search failed — check your connection and try again.")
            } finally {
                if (searchJob === coroutineContext[Job] || searchJob?.isActive != true) {
                    _isSearching.value = false
                }
            }
        }
    }

    fun onShowSelected(show: TmdbShowResult) {
        _selectedShow.value = show
        _mode.value = BulkReclassifyMode.Confirm
    }

    fun goBackToPicker() {
        _mode.value = BulkReclassifyMode.ShowPicker
        // With no selected show, applyBulkSplit returns without doing anything.
        _selectedShow.value = null
    }

    /**
     * Apply the bulk split: for each mapped file, find-or-create its
     * season 1 EPISODE row under the chosen show and move the file there.
     * Episodes that already exist are reused.
     *
     * If any files couldn't be mapped (no parseable episode number), they
     * are left on the original pack item rather than guessed at.
     *
     * After the move, if the original pack item has no files left, it's
     * deleted.
     */
    fun applyBulkSplit() {
        // Without a selected show this does nothing and shows no error.
        val show = _selectedShow.value ?: return
        val fileMappings = _mappings.value.mapNotNull { mapping ->
            mapping.episodeNumber?.let { mapping.file to it }
        }
        // Mode stays unchanged, so the user stays on the Confirm screen.
        if (fileMappings.isEmpty()) {
            viewModelScope.launch {
                _errorEvents.emit("No files could be mapped to episodes. Nothing to do.")
            }
            return
        }
        // Set before the work starts, so the UI is already in Applying while the IO work runs.
        _mode.value = BulkReclassifyMode.Applying
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Capture before findOrCreateShowByTmdbId whether the show
                    // was already in the library; only then is metadata fetched
                    // after the split.
                    val wasAlreadyInLibrary = mediaItemDao.findShowIdByTmdbId(show.id.toLong()) != null
                    val tmdbShowId = tmdbRepository.findOrCreateShowByTmdbId(show)
                    // Every file goes to season 1. If two files share an episode number, both land
                    // on the same episode row.
                    for ((file, episodeNumber) in fileMappings) {
                        // Reuse an existing EPISODE row if the target show
                        // already has one for this season/episode. Otherwise
                        // create a minimal placeholder row with a user title.
                        val existingEpisode = mediaItemDao.findExistingItem(
                            MediaItemType.EPISODE, tmdbShowId, 1, episodeNumber
                        )
                        val episodeItemId = if (existingEpisode != null) {
                            existingEpisode.id
                        } else {
                            val newId = mediaItemDao.insert(
                                MediaItem(
                                    type = MediaItemType.EPISODE,
                                    parentId = tmdbShowId,
                                    seasonNumber = 1,
                                    episodeNumber = episodeNumber,
                                    identitySource = IdentitySource.USER
                                )
                            )
                            mediaMetadataV2Dao.insert(
                                MediaMetadataV2(
                                    mediaItemId = newId,
                                    metadataSource = MetadataSource.USER,
                                    title = "Episode $episodeNumber"
                                )
                            )
                            newId
                        }
                        mediaFileDao.updateMediaItemId(file.id, episodeItemId)
                    }
                    // Delete the original pack item once no files are left on it.
                    val originalFileCount = mediaFileDao.countByMediaItemId(mediaItemId)
                    // Files with no parsed episode number are still attached, so a count above
                    // zero keeps the pack item.
                    if (originalFileCount == 0) {
                        mediaItemDao.deleteById(mediaItemId)
                    }
                    // Best-effort metadata fetch; a failure here doesn't undo
                    // the split.
                    if (wasAlreadyInLibrary) {
                        try {
                            tmdbRepository.getOrFetchMetadata(tmdbShowId, true)
                        } catch (e: Exception) {
                            Log.w(TAG, "Post-split enrichment failed: ${e.message}")
                        }
                    }
                    // With no replay or buffer, this event is lost if nothing is collecting at
                    // that moment.
                    _onSuccess.emit(tmdbShowId)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Bulk split failed", e)
                _errorEvents.emit("Couldn't split the pack. ${e.message ?: ""}")
                // Files moved before the failure are not moved back here. Returning to Confirm
                // lets the user retry, and a retry reuses any episode rows already created.
                _mode.value = BulkReclassifyMode.Confirm
            }
        }
    }
}
