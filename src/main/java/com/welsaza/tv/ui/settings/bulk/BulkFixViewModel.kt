package com.welsaza.tv.ui.settings.bulk

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MetadataSource
import com.welsaza.tv.data.model.TmdbShowResult
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.network.TmdbApi
import com.welsaza.tv.ui.details.TmdbSearchResult
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.ParsedMedia
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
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
import kotlin.jvm.internal.Ref

/**
 * Shared state holder for bulk operations: a single selection set, the
 * panel mode, and the Options (Fix / Refresh / Hide) and
 * Reassign-to-series flows.
 */
@HiltViewModel
class BulkFixViewModel @Inject constructor(
    internal val mediaItemDao: MediaItemDao,
    internal val mediaFileDao: MediaFileDao,
    internal val mediaMetadataV2Dao: MediaMetadataV2Dao,
    internal val mediaUserStateDao: MediaUserStateDao,
    internal val tmdbRepository: TmdbRepository,
    private val userSessionRepository: UserSessionRepository,
    private val tmdbApi: TmdbApi,
    @Named("TmdbApiKey") private val tmdbApiKey: String
) : ViewModel() {

    // ─── Selection state ─────────────────────────────────────────────────

    /** Set of selected item IDs. */
    private val _selectedIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedIds: StateFlow<Set<Long>> = _selectedIds.asStateFlow()

    // ─── Panel mode ──────────────────────────────────────────────────────

    private val _panelMode = MutableStateFlow<BulkPanelMode>(BulkPanelMode.Hidden)
    val panelMode: StateFlow<BulkPanelMode> = _panelMode.asStateFlow()

    // ─── Single-item fix cascade ─────────────────────────────────────────

    /**
     * Emits the ID when a single file is selected and the user chooses
     * "Fix". One-shot semantics via [MutableSharedFlow].
     */
    private val _singleFixRequests = MutableSharedFlow<Long>()
    val singleFixRequests: SharedFlow<Long> = _singleFixRequests.asSharedFlow()

    // ─── User-visible events ─────────────────────────────────────────────

    /** One-shot user-facing messages. */
    private val _userEvents = MutableSharedFlow<String>()
    val userEvents: SharedFlow<String> = _userEvents.asSharedFlow()

    // ─── Bulk refresh operation state ────────────────────────────────────

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    // ─── Reassign-to-series state ────────────────────────────────────────

    private val _reassignMode = MutableStateFlow<BulkReassignMode>(BulkReassignMode.ShowPicker)
    val reassignMode: StateFlow<BulkReassignMode> = _reassignMode.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<TmdbSearchResult>>(emptyList())
    val searchResults: StateFlow<List<TmdbSearchResult>> = _searchResults.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    private var searchJob: Job? = null

    private val _selectedShow = MutableStateFlow<TmdbShowResult?>(null)
    val selectedShow: StateFlow<TmdbShowResult?> = _selectedShow.asStateFlow()

    /** Preview computed when the reassign panel is opened. */
    internal val _reassignPreview = MutableStateFlow<List<BulkReassignItemPreview>>(emptyList())
    val reassignPreview: StateFlow<List<BulkReassignItemPreview>> = _reassignPreview.asStateFlow()

    /** One-shot event emitted when a bulk reassignment completes successfully. */
    internal val _reassignSuccess = MutableSharedFlow<Int>()
    val reassignSuccess: SharedFlow<Int> = _reassignSuccess.asSharedFlow()

    // ─── Init: debounced TMDB TV show search ─────────────────────────────

    init {
        // Searches fire only after typing pauses for 500 ms; a blank query passes at once. Because
        // the blank filter comes after distinctUntilChanged, clearing the field and retyping the
        // same text still counts as a change and searches again.
        _searchQuery
            .debounce { if (it.isBlank()) 0L else 500L }
            .distinctUntilChanged()
            .filter { it.isNotBlank() }
            .onEach { query -> performShowSearch(query) }
            .launchIn(viewModelScope)
    }

    // ─── Selection operations ────────────────────────────────────────────

    fun toggle(id: Long) {
        // compareAndSet retries on a stale read, so two toggles racing from different threads
        // can't overwrite each other and lose one change.
        while (true) {
            val current = _selectedIds.value
            val next = if (id in current) current - id else current + id
            if (_selectedIds.compareAndSet(current, next)) break
        }
    }

    fun clearSelection() {
        _selectedIds.value = emptySet()
    }

    /**
     * Drop specific IDs from the current selection without clearing anything
     * else.
     */
    fun dropFromSelection(ids: Set<Long>) {
        // An empty set would change nothing, so the CAS loop is skipped.
        if (ids.isEmpty()) return
        while (true) {
            val current = _selectedIds.value
            val next = current - ids
            if (_selectedIds.compareAndSet(current, next)) break
        }
    }

    // ─── Panel navigation ────────────────────────────────────────────────

    fun openOptions() {
        // Options only opens with at least one file selected.
        if (_selectedIds.value.isNotEmpty()) {
            _panelMode.value = BulkPanelMode.Options
        }
    }

    /**
     * Close the bottom-sheet panel. Ignored while a reassignment is being
     * applied so the user can't dismiss mid-mutation.
     */
    fun closePanel() {
        // Dismissal is only blocked in the Reassign panel during Applying. Every other mode closes
        // unconditionally.
        if (_panelMode.value is BulkPanelMode.Reassign) {
            val reassignSubMode = _reassignMode.value
            if (reassignSubMode is BulkReassignMode.Applying) return
        }
        _panelMode.value = BulkPanelMode.Hidden
    }

    /**
     * User tapped "Fix" in the Options panel.
     *
     * - Single item selected → emit [singleFixRequests] with the ID and close
     *   the panel.
     * - Multi-select → open [BulkPanelMode.Reassign] with the show picker and
     *   kick off a preview computation.
     */
    fun onFixTapped() {
        val ids = _selectedIds.value
        when (ids.size) {
            0 -> return
            1 -> {
                val singleId = ids.first()
                // emit suspends, so it needs a coroutine. A SharedFlow with no replay drops the ID
                // if nothing is collecting at that moment.
                viewModelScope.launch { _singleFixRequests.emit(singleId) }
                _panelMode.value = BulkPanelMode.Hidden
            }
            else -> {
                // Reassign state from an earlier session is cleared before the panel opens, so a
                // stale show, query or preview never shows up against the new selection.
                _reassignMode.value = BulkReassignMode.ShowPicker
                _selectedShow.value = null
                _searchQuery.value = ""
                _searchResults.value = emptyList()
                _reassignPreview.value = emptyList()
                _panelMode.value = BulkPanelMode.Reassign
                loadReassignPreview()
            }
        }
    }

    // ─── Bulk Refresh ────────────────────────────────────────────────────

    /** Re-fetches TMDB metadata for every selected file's item. */
    fun bulkRefresh() {
        // The selection is copied before launching, so later toggles don't change which files this
        // run touches.
        val ids = _selectedIds.value.toList()
        if (ids.isEmpty()) return
        _panelMode.value = BulkPanelMode.Hidden
        viewModelScope.launch {
            _isRefreshing.value = true
            _userEvents.emit("Refreshing ${ids.size} item${if (ids.size == 1) "" else "s"}…")
            val failures = Ref.IntRef()
            withContext(Dispatchers.IO) { bulkRefreshItems(ids, failures) }
            _isRefreshing.value = false
            clearSelection()
            val summary = if (failures.element == 0) {
                "Refreshed ${ids.size} item${if (ids.size == 1) "" else "s"}."
            } else {
                "Refreshed with ${failures.element} failure${if (failures.element == 1) "" else "s"}."
            }
            _userEvents.emit(summary)
        }
    }

    // ─── Bulk Hide ───────────────────────────────────────────────────────

    /** Hides every selected file's item for the current user. */
    fun bulkHide() {
        val ids = _selectedIds.value.toList()
        if (ids.isEmpty()) return
        _panelMode.value = BulkPanelMode.Hidden
        viewModelScope.launch {
            // The user is checked before any write, so nothing is hidden when nobody is signed in.
            val userId = userSessionRepository.currentUser.value?.id
            if (userId == null) {
                Log.w("BulkFixVM", "No current user — cannot hide items")
                _userEvents.emit("Sign in to hide items.")
                return@launch
            }
            withContext(Dispatchers.IO) { bulkHideStates(ids, userId) }
            clearSelection()
            _userEvents.emit("Hid ${ids.size} item${if (ids.size == 1) "" else "s"}.")
        }
    }

    // ─── TMDB TV Show search ─────────────────────────────────────────────

    fun onSearchQueryChanged(query: String) {
        _searchQuery.value = query
        // Results are cleared right away here because the debounced pipeline filters out blank
        // queries and would never clear them.
        if (query.isBlank()) _searchResults.value = emptyList()
    }

    private fun performShowSearch(query: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _isSearching.value = true
            try {
                val response = tmdbApi.searchTvShows(tmdbApiKey, query)
                if (query == _searchQuery.value) {
                    _searchResults.value = response.results.map { TmdbSearchResult.TvShow(it) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("BulkFixVM", "Show search failed", e)
                _userEvents.emit("Search failed — check your connection and try again.")
            } finally {
                // Runs on both success and failure so the spinner can't stay stuck. On failure,
                // the previous results are left in place.
                if (searchJob === coroutineContext[Job]) _isSearching.value = false
            }
        }
    }

    /**
     * User picked a show from the search results. Store the selection and
     * flip to [BulkReassignMode.Confirm].
     */
    fun onShowSelected(show: TmdbShowResult) {
        _selectedShow.value = show
        _reassignMode.value = BulkReassignMode.Confirm
    }

    /** User navigated back to the show picker from the confirm screen. */
    fun goBackToShowPicker() {
        _reassignMode.value = BulkReassignMode.ShowPicker
        _selectedShow.value = null
    }

    // ─── Reassign preview and apply ──────────────────────────────────────

    /** Parses season/episode from the filename; season defaults to 1. */
    internal fun resolveEpisodeForFile(file: MediaFile): Pair<Int, Int>? {
        // When the parser finds no episode number, the file can't be mapped. For example, season
        // null and episode 5 maps to season 1, episode 5.
        val parsed: ParsedMedia = FilenameParser.parse(file.filename, file.packName)
        val episode = parsed.episode ?: return null
        return (parsed.season ?: 1) to episode
    }

    /**
     * The preview is a snapshot of the selection when the reassign panel opens. applyReassign
     * works from this list, not from the live selection.
     */
    private fun loadReassignPreview() {
        val ids = _selectedIds.value.toList()
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) { loadReassignPreview(ids) }
    }

    fun applyReassign() {
        val show = _selectedShow.value ?: return
        // Only files with a mapping are applied. Files without an episode number are left on their
        // current item rather than failing the whole batch.
        val applicable = _reassignPreview.value.filter { it.hasAnyMapping }
        if (applicable.isEmpty()) {
            viewModelScope.launch {
                _userEvents.emit("Nothing to reassign — no files have episode numbers.")
            }
            return
        }
        // Set before launching so closePanel refuses to dismiss while the rows are being
        // rewritten.
        _reassignMode.value = BulkReassignMode.Applying
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { applyReassignEnrichment(show, applicable) }
                clearSelection()
                _panelMode.value = BulkPanelMode.Hidden
                _reassignMode.value = BulkReassignMode.ShowPicker
                _selectedShow.value = null
                _reassignPreview.value = emptyList()
                _searchQuery.value = ""
                _searchResults.value = emptyList()
            } catch (e: Exception) {
                Log.e("BulkFixVM", "Bulk reassign failed", e)
                _userEvents.emit("Couldn't reassign items. ${e.message ?: ""}")
                _reassignMode.value = BulkReassignMode.Confirm
            }
        }
    }

    /**
     * Returns the existing episode item under [showId], or inserts a
     * user-sourced episode item with a placeholder "Episode N" title.
     */
    internal suspend fun findOrCreateEpisode(showId: Long, season: Int, episode: Int): EpisodeRef {
        // Matching on type, show, season and episode means reassigning the same episode twice
        // reuses one item instead of adding a duplicate.
        val existing: MediaItem? =
            mediaItemDao.findExistingItem(MediaItemType.EPISODE, showId, season, episode)
        if (existing != null) return EpisodeRef(existing.id, wasCreated = false)
        // The insert's return value becomes the new item's id and is used to key its metadata row.
        val newId = mediaItemDao.insert(
            MediaItem(0L, MediaItemType.EPISODE, showId, season, episode, IdentitySource.USER)
        )
        // New episodes get a placeholder title, such as "Episode 5" for episode 5, marked as
        // user-sourced.
        mediaMetadataV2Dao.insert(
            MediaMetadataV2(
                newId,
                metadataSource = MetadataSource.USER,
                title = "Episode $episode"
            )
        )
        return EpisodeRef(newId, wasCreated = true)
    }

    internal data class EpisodeRef(val id: Long, val wasCreated: Boolean)
}
