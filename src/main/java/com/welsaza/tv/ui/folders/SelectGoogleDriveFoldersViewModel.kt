package com.welsaza.tv.ui.folders

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.entities.ContentHint
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.googledrive.GoogleDriveRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * Lets the user pick Google Drive locations to sync. Selection lives in _selectedIds and is
 * written to the repository only by saveSelections.
 */
@HiltViewModel
class SelectGoogleDriveFoldersViewModel @Inject constructor(
    private val googleDriveRepo: GoogleDriveRepo,
    private val mediaSourceRepository: MediaSourceRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(SelectGoogleDriveFoldersUiState())
    val uiState: StateFlow<SelectGoogleDriveFoldersUiState> = _uiState.asStateFlow()

    // Selection keys:
    //   ""                           -> My Drive root
    //   "sharedwithme:"              -> the "Shared with me" bucket
    //   "alldrives:"                 -> the "Shared drives" bucket
    //   "drive:<driveId>"            -> a shared drive root
    //   "drive:<driveId>:<folderId>" -> a folder inside a shared drive
    //   "<folderId>"                 -> a My Drive or shared-with-me folder
    private val _selectedIds = mutableSetOf<String>()
    /**
     * Display names keyed by the same encoded keys as _selectedIds. Listings fill this map, so
     * saveSelections has a name for anything selected while browsing.
     */
    private val _knownNames = mutableMapOf<String, String>()

    // Locations the user has navigated through; the last entry is the one being shown.
    private val _browseStack = mutableListOf<BrowseEntry>()

    init {
        loadInitial()
    }

    private fun loadInitial() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                withContext(Dispatchers.IO) {
                    val existing = mediaSourceRepository
                        .getFoldersForSource("googledrive")
                        .first()
                    // Already-synced paths start out selected, so saving without changes keeps
                    // them.
                    for (f in existing) {
                        _selectedIds.add(f.path)
                        f.displayName?.let { _knownNames[f.path] = it }
                    }
                }
                _browseStack.clear()
                // The root entry has an empty id. navigateUp never pops it, so the stack keeps at
                // least one entry once loading has finished.
                _browseStack.add(BrowseEntry(GoogleDriveSection.MY_DRIVE, "", "Google Drive", null))
                emitForCurrentLocation(initialLoad = true)
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = "Failed to load folders: ${e.message}") }
            }
        }
    }

    fun navigateInto(row: GoogleDriveFolderRow) {
        when (row.kind) {
            GoogleDriveFolderRow.Kind.SECTION,
            GoogleDriveFolderRow.Kind.META_BUCKET -> enterSection(row.id, row.name)
            GoogleDriveFolderRow.Kind.SHARED_DRIVE -> enterSharedDrive(row.id, row.name)
            GoogleDriveFolderRow.Kind.FOLDER -> enterFolder(row.id, row.name)
        }
    }

    private fun enterSection(sectionId: String, label: String) {
        // The flag is set before the coroutine is launched and cleared by emitForCurrentLocation
        // on success and on failure. A second press while a listing is loading is dropped here.
        if (_uiState.value.isLoadingSubfolder) return
        // Only the two bucket ids are handled; any other id returns without changing the stack.
        val section = when (sectionId) {
            "@shared_with_me" -> GoogleDriveSection.SHARED_WITH_ME
            "@shared_drives" -> GoogleDriveSection.SHARED_DRIVES
            else -> return
        }
        _uiState.update { it.copy(isLoadingSubfolder = true) }
        viewModelScope.launch {
            // A section root has no folder id of its own.
            _browseStack.add(BrowseEntry(section, "", label, null))
            emitForCurrentLocation()
        }
    }

    private fun enterSharedDrive(driveId: String, name: String) {
        if (_uiState.value.isLoadingSubfolder) return
        _uiState.update { it.copy(isLoadingSubfolder = true) }
        viewModelScope.launch {
            // The root of a shared drive uses the drive id as its folder id.
            _browseStack.add(BrowseEntry(GoogleDriveSection.SHARED_DRIVES, driveId, name, driveId))
            emitForCurrentLocation()
        }
    }

    private fun enterFolder(folderId: String, name: String) {
        if (_uiState.value.isLoadingSubfolder) return
        _uiState.update { it.copy(isLoadingSubfolder = true) }
        viewModelScope.launch {
            // Sub-folders stay in the section and drive of their parent.
            val parent = _browseStack.last()
            _browseStack.add(BrowseEntry(parent.section, folderId, name, parent.driveId))
            emitForCurrentLocation()
        }
    }

    fun navigateUp() {
        // A stack of one is the root; an empty stack means the initial load has not finished.
        if (_browseStack.size <= 1) return
        if (_uiState.value.isLoadingSubfolder) return

        _uiState.update { it.copy(isLoadingSubfolder = true) }
        viewModelScope.launch {
            _browseStack.removeAt(_browseStack.lastIndex)
            emitForCurrentLocation()
        }
    }

    fun toggleFolderSelection(row: GoogleDriveFolderRow) {
        if (row.kind == GoogleDriveFolderRow.Kind.SECTION) return

        val encoded = row.encodedKey
        if (_selectedIds.contains(encoded)) {
            _selectedIds.remove(encoded)
        } else {
            _selectedIds.add(encoded)
        }
        // The name is recorded on deselect too; saveSelections only reads names for keys that are
        // still selected.
        _knownNames[encoded] = row.name

        // The rows are taken from this snapshot, but the count comes from the set, so it also
        // covers keys selected at other locations.
        val current = _uiState.value
        _uiState.update { state ->
            state.copy(
                folders = current.folders.map {
                    // This flips the row's flag rather than reading the set. It stays in step only
                    // while the row flags match _selectedIds.
                    if (it.encodedKey == encoded) it.copy(isSelected = !it.isSelected) else it
                },
                selectedCount = _selectedIds.size
            )
        }
    }

    fun toggleMyDriveRootSelection() {
        val encoded = "" // Encoded key for My Drive root.
        if (_selectedIds.contains(encoded)) {
            _selectedIds.remove(encoded)
        } else {
            _selectedIds.add(encoded)
        }
        _knownNames[encoded] = "My Drive"
        _uiState.update {
            it.copy(
                selectedCount = _selectedIds.size,
                isMyDriveRootSelected = _selectedIds.contains(encoded)
            )
        }
    }

    fun selectAllVisible() {
        val current = _uiState.value
        // Section rows are never selectable; bucket and shared-drive rows are.
        val visible = current.folders.filter { it.kind != GoogleDriveFolderRow.Kind.SECTION }
        visible.forEach {
            _selectedIds.add(it.encodedKey)
            _knownNames[it.encodedKey] = it.name
        }
        _uiState.update { state ->
            state.copy(
                folders = current.folders.map {
                    if (it.kind != GoogleDriveFolderRow.Kind.SECTION) it.copy(isSelected = true) else it
                },
                selectedCount = _selectedIds.size
            )
        }
    }

    fun unselectAllVisible() {
        val current = _uiState.value
        // Only keys of rows shown here are removed; selections made at other locations stay.
        current.folders.forEach { _selectedIds.remove(it.encodedKey) }
        _uiState.update { state ->
            state.copy(
                folders = current.folders.map { it.copy(isSelected = false) },
                selectedCount = _selectedIds.size
            )
        }
    }

    suspend fun saveSelections() {
        withContext(Dispatchers.IO) {
            try {
                // With nothing selected, the location on top of the stack becomes the single
                // selection.
                if (_selectedIds.isEmpty()) {
                    // Nothing toggled: fall back to the location currently being browsed.
                    val currentEncoded = currentLocationEncodedKey()
                    val currentName = _browseStack.last().name.ifBlank { "Google Drive" }
                    _selectedIds.add(currentEncoded)
                    _knownNames[currentEncoded] = currentName
                }

                // Existing synced folders that are still selected are kept, deselected ones are
                // removed and new selections are added one by one.
                val existingFolders = mediaSourceRepository
                    .getFoldersForSource("googledrive")
                    .first()
                // Paths are compared lowercased, so two keys that differ only in case count as the
                // same folder. An existing row is kept as it is, with its original path and name.
                val existingLowerPaths = existingFolders.map { it.pathLower }.toSet()
                val newLowerIds = _selectedIds.map { it.lowercase() }.toSet()

                // Stale rows are deleted before new ones are added.
                existingFolders.filter { it.pathLower !in newLowerIds }.forEach { stale ->
                    mediaSourceRepository.deleteSyncedFolder(stale.id)
                }

                for (id in _selectedIds) {
                    val idLower = id.lowercase()
                    // Already synced: no duplicate row is added.
                    if (idLower in existingLowerPaths) continue
                    // Names default to "My Drive" for the empty key and to the raw key otherwise.
                    val displayName = _knownNames[id] ?: if (id.isBlank()) "My Drive" else id
                    mediaSourceRepository.addSyncedFolder(
                        SyncedFolderV2(
                            sourceInstanceId = "googledrive",
                            path = id,
                            pathLower = idLower,
                            displayName = displayName,
                            contentHint = ContentHint.MIXED
                        )
                    )
                }

                // Reset the changes cursor so the next sync walks the new selection in full.
                userPreferencesRepository.setGoogleDriveChangesCursor(null)
                // The cursor is cleared before the source is marked pending, so the pending sync
                // starts with no cursor.
                userPreferencesRepository.setSyncPendingForSource("googledrive")
            } catch (e: Exception) {
                // Failures are logged and passed on, so the caller can tell that the save failed.
                Log.e("SelectGoogleDriveVM", "Failed to save Google Drive folder selections", e)
                throw e
            }
        }
    }

    /**
     * Re-fetches the rows for whatever is on top of [_browseStack] and publishes them together
     * with the breadcrumbs and selection state.
     */
    private suspend fun emitForCurrentLocation(initialLoad: Boolean = false) {
        try {
            // Rows are fetched before the state changes, so on failure the previous rows and
            // breadcrumbs remain on screen.
            val (folders, isSelectable) = fetchRowsFor(_browseStack.last())

            _uiState.update {
                it.copy(
                    isLoading = false,
                    folders = folders,
                    breadcrumb = _browseStack.map { e -> e.id to e.name },
                    isAtRoot = (_browseStack.size == 1),
                    selectedCount = _selectedIds.size,
                    isLoadingSubfolder = false,
                    showMyDriveRootRow = isSelectable,
                    isMyDriveRootSelected = _selectedIds.contains("")
                )
            }
        } catch (e: Exception) {
            // The error message is only replaced on the initial load; after later failures the
            // earlier error is kept.
            Log.e("SelectGoogleDriveVM", "Failed to fetch rows for ${_browseStack.lastOrNull()}", e)
            // A location that was just entered is dropped again when its listing fails, so the
            // stack matches the breadcrumbs still on screen.
            if (!initialLoad && _uiState.value.breadcrumb.size < _browseStack.size) {
                _browseStack.removeAt(_browseStack.lastIndex)
            }
            _uiState.update {
                it.copy(
                    isLoading = false,
                    isLoadingSubfolder = false,
                    error = if (initialLoad) "Failed to load folders: ${e.message}" else it.error
                )
            }
        }
    }

    /**
     * Lists the rows for [entry]. The second value tells whether the location itself is
     * selectable, which is only the case at the My Drive root.
     */
    private suspend fun fetchRowsFor(entry: BrowseEntry): Pair<List<GoogleDriveFolderRow>, Boolean> =
        when (entry.section) {
            // Only the My Drive root (empty id) is itself selectable, through
            // toggleMyDriveRootSelection.
            GoogleDriveSection.MY_DRIVE -> fetchMyDriveLevel(entry) to entry.id.isBlank()
            GoogleDriveSection.SHARED_WITH_ME -> fetchSharedWithMeLevel(entry) to false
            GoogleDriveSection.SHARED_DRIVES -> fetchSharedDrivesLevel(entry) to false
        }

    private suspend fun fetchMyDriveLevel(entry: BrowseEntry): List<GoogleDriveFolderRow> {
        // A blank id is passed to listFolders as a null parent.
        val parentId = if (entry.id.isBlank()) null else entry.id
        val folderRows = googleDriveRepo.listFolders(parentId, null).map { f ->
            _knownNames[f.id] = f.name
            GoogleDriveFolderRow(
                id = f.id,
                name = f.name,
                isSelected = f.id in _selectedIds,
                kind = GoogleDriveFolderRow.Kind.FOLDER,
                encodedKey = f.id,
            )
        }
        // The shared buckets are listed above the folders of the My Drive root.
        return if (entry.id.isBlank()) sharedSectionRows() + folderRows else folderRows
    }

    /**
     * The bucket rows carry "@" ids, which enterSection recognises, and encoded keys for
     * selection.
     */
    private fun sharedSectionRows(): List<GoogleDriveFolderRow> {
        val sharedWithMeRow = GoogleDriveFolderRow(
            id = "@shared_with_me",
            name = "Shared with me",
            isSelected = "sharedwithme:" in _selectedIds,
            kind = GoogleDriveFolderRow.Kind.META_BUCKET,
            encodedKey = "sharedwithme:",
        )
        val sharedDrivesRow = GoogleDriveFolderRow(
            id = "@shared_drives",
            name = "Shared drives",
            isSelected = "alldrives:" in _selectedIds,
            kind = GoogleDriveFolderRow.Kind.META_BUCKET,
            encodedKey = "alldrives:",
        )
        return listOf(sharedWithMeRow, sharedDrivesRow)
    }

    private suspend fun fetchSharedWithMeLevel(entry: BrowseEntry): List<GoogleDriveFolderRow> {
        // Section root: flat list of shared items. Below it: sub-folders, keyed by their bare id.
        val children = if (entry.id.isBlank()) googleDriveRepo.listSharedWithMe()
            else googleDriveRepo.listFolders(entry.id, null)
        return children.map { f ->
            _knownNames[f.id] = f.name
            GoogleDriveFolderRow(
                id = f.id, name = f.name, isSelected = f.id in _selectedIds,
                kind = GoogleDriveFolderRow.Kind.FOLDER, encodedKey = f.id,
            )
        }
    }

    private suspend fun fetchSharedDrivesLevel(entry: BrowseEntry): List<GoogleDriveFolderRow> {
        // A shared-drive root entry has id == driveId (see enterSharedDrive), so this branch
        // covers the drive root and every folder below it.
        if (entry.id.isNotBlank() || entry.driveId != null) {
            // Inside a shared drive: children are keyed with their drive id.
            val driveId = entry.driveId
            val children = googleDriveRepo.listFolders(entry.id, driveId)
            return children.map { f ->
                val encoded = "drive:$driveId:${f.id}"
                _knownNames[encoded] = f.name
                GoogleDriveFolderRow(
                    id = f.id, name = f.name, isSelected = encoded in _selectedIds,
                    kind = GoogleDriveFolderRow.Kind.FOLDER, encodedKey = encoded,
                )
            }
        }
        // Section root: list the shared drives themselves.
        return googleDriveRepo.listSharedDrives().map { d ->
            _knownNames["drive:${d.id}"] = d.name
            GoogleDriveFolderRow(
                id = d.id, name = d.name,
                isSelected = "drive:${d.id}" in _selectedIds,
                kind = GoogleDriveFolderRow.Kind.SHARED_DRIVE,
                encodedKey = "drive:${d.id}",
            )
        }
    }

    /** Encoded key for the folder currently on top of the browse stack — used as a fallback
     *  selection when the user hits Apply without toggling anything. */
    private fun currentLocationEncodedKey(): String {
        val top = _browseStack.last()
        return when (top.section) {
            GoogleDriveSection.MY_DRIVE -> top.id
            GoogleDriveSection.SHARED_WITH_ME -> top.id.ifBlank { "sharedwithme:" }
            GoogleDriveSection.SHARED_DRIVES -> when {
                // With driveId null the top entry is the Shared drives section root.
                top.driveId == null -> "alldrives:"
                // At a drive's root the id equals the drive id, so the key is "drive:<driveId>"
                // rather than "drive:<driveId>:<driveId>".
                top.id == top.driveId -> "drive:${top.driveId}"
                else -> "drive:${top.driveId}:${top.id}"
            }
        }
    }
}
