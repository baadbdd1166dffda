/*
 * Drives a Dropbox folder picker. It seeds the selection from folders already synced for the
 * source, lists Dropbox subfolders as the user browses, and writes the final selection back as
 * synced folders. The selection lives in a private path set and the browsing history in a private
 * path stack. Every change publishes a new SelectFoldersUiState whose selectedCount and
 * isRootSelected are recomputed from the set. While isLoadingSubfolder is set, navigation requests
 * are ignored, and the stack changes only after a listing succeeds. saveSelections compares the
 * set with the stored folders case-insensitively.
 */
package com.welsaza.tv.ui.folders

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.entities.ContentHint
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.dropbox.DropboxRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "SelectFoldersVM"

private const val SOURCE_ID = "dropbox:main"

@HiltViewModel
class SelectFoldersViewModel @Inject constructor(
    private val dropboxRepo: DropboxRepo,
    private val mediaSourceRepository: MediaSourceRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
) : ViewModel() {

    /**
     * Single source of UI state. Each mutation copies the current value through update.
     */
    private val _uiState = MutableStateFlow(SelectFoldersUiState())
    val uiState: StateFlow<SelectFoldersUiState> = _uiState.asStateFlow()

    /**
     * Selected paths, compared with exact case. isRootSelected reports whether the root listing's
     * path is in this set.
     */
    private val _selectedPaths = mutableSetOf<String>()
    /**
     * Paths from the root to the folder on screen, with the root entry at index 0. For example,
     * after opening /A and then /A/B it holds root, /A and /A/B.
     */
    private val _browseStack = mutableListOf<String>()

    init {
        loadRootFolders()
    }

    private fun loadRootFolders() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // Stored folders are added to the set before the first listing, so fetchFolders
                // already marks them as selected.
                withContext(Dispatchers.IO) {
                    val existing = mediaSourceRepository.getFoldersForSource("dropbox:main").first()
                    existing.forEach { _selectedPaths.add(it.path) }
                }

                // The stack is reset to the root entry alone, which navigateUp treats as the
                // bottom.
                _browseStack.clear()
                _browseStack.add("")

                val folders = fetchFolders("")
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        folders = folders,
                        currentPath = "",
                        isAtRoot = true,
                        selectedCount = _selectedPaths.size,
                        isRootSelected = _selectedPaths.contains(""),
                    )
                }
            } catch (e: Exception) {
                // Sets error but keeps the previous folders and currentPath.
                _uiState.update {
                    it.copy(isLoading = false, error = "Failed to load folders: ${e.message}")
                }
            }
        }
    }

    /**
     * Lists the folder's children and shows them. The folder's path is pushed onto the stack only
     * if the listing succeeds.
     */
    fun navigateIntoFolder(folder: DropboxFolder) {
        // Debounce: ignore if already loading a subfolder
        if (_uiState.value.isLoadingSubfolder) return
        
        // The flag is set synchronously, before launch. A second tap that arrives before the
        // coroutine runs is therefore already rejected by the check above.
        _uiState.update { it.copy(isLoadingSubfolder = true) }

        viewModelScope.launch {
            try {
                val folders = fetchFolders(folder.path)
                // The path is pushed after the fetch, so a failed fetch leaves the stack matching
                // the folder still on screen.
                _browseStack.add(folder.path)
                _uiState.update {
                    it.copy(
                        folders = folders,
                        currentPath = folder.path,
                        isAtRoot = false,
                        selectedCount = _selectedPaths.size,
                        isLoadingSubfolder = false,
                        isRootSelected = _selectedPaths.contains(""),
                    )
                }
            } catch (e: Exception) {
                Log.e("SelectFoldersVM", "Failed to navigate into: ${folder.path}", e)
                // On failure only the loading flag is cleared. The old listing stays and no error
                // is set.
                _uiState.update { it.copy(isLoadingSubfolder = false) }
            }
        }
    }

    fun navigateUp() {
        // A stack of size one means the root is on screen, so there is no parent to go to.
        if (_browseStack.size <= 1) return
        
        // Debounce: ignore if already loading
        if (_uiState.value.isLoadingSubfolder) return
        
        val isRoot = _browseStack.size == 2 // the stack holds the root plus the current folder
        // With the stack root, /A, /A/B, the size is 3, so isRoot is false and parentPath is /A.
        // With root, /A, isRoot is true and the parent is the root path.
        val parentPath = if (isRoot) "" else _browseStack[_browseStack.size - 2]

        _uiState.update { it.copy(isLoadingSubfolder = true) }

        viewModelScope.launch {
            try {
                val folders = fetchFolders(parentPath)
                // Remove the path we navigated away from from stack
                _browseStack.removeLastOrNull()
                _uiState.update {
                    it.copy(
                        folders = folders,
                        currentPath = parentPath,
                        isAtRoot = isRoot,
                        selectedCount = _selectedPaths.size,
                        isLoadingSubfolder = false,
                        isRootSelected = _selectedPaths.contains(""),
                    )
                }
            } catch (e: Exception) {
                Log.e("SelectFoldersVM", "Failed to navigate up", e)
                _uiState.update { it.copy(isLoadingSubfolder = false) }
            }
        }
    }

    /**
     * Flips the folder's path in the set, then rebuilds the visible rows so their selection and
     * descendant flags match the new set.
     */
    fun toggleFolderSelection(folder: DropboxFolder) {
        if (_selectedPaths.contains(folder.path)) {
            _selectedPaths.remove(folder.path)
        } else {
            _selectedPaths.add(folder.path)
        }
        // Re-evaluate hasSelectedDescendant for all folders in the current list
        val currentFolders = _uiState.value.folders
        // Rows are rebuilt from the list read before update. isSelected is flipped only on the row
        // whose path equals the toggled path.
        _uiState.update { state ->
            state.copy(
                folders = currentFolders.map { f ->
                    f.copy(
                        isSelected = if (f.path == folder.path) !f.isSelected else f.isSelected,
                        hasSelectedDescendant = hasSelectedDescendantOf(f.path),
                    )
                },
                selectedCount = _selectedPaths.size,
                isRootSelected = _selectedPaths.contains(""),
            )
        }
    }

    /**
     * Rows are not rebuilt here. The root path is neither a row nor under one, so no row flag
     * changes.
     */
    fun toggleRootSelection() {
        if (_selectedPaths.contains("")) {
            _selectedPaths.remove("")
        } else {
            _selectedPaths.add("")
        }
        _uiState.update {
            it.copy(
                selectedCount = _selectedPaths.size,
                isRootSelected = _selectedPaths.contains(""),
            )
        }
    }

    /**
     * Adds every listed path to the set. Paths already present stay once, because it is a set.
     */
    fun selectAllVisible() {
        val currentFolders = _uiState.value.folders
        currentFolders.forEach { _selectedPaths.add(it.path) }
        _uiState.update { state ->
            state.copy(
                folders = currentFolders.map { f ->
                    f.copy(isSelected = true, hasSelectedDescendant = hasSelectedDescendantOf(f.path))
                },
                selectedCount = _selectedPaths.size,
                isRootSelected = _selectedPaths.contains(""),
            )
        }
    }

    /**
     * Removes only the listed paths. Selections deeper under these rows remain, so
     * hasSelectedDescendant can stay true.
     */
    fun unselectAllVisible() {
        val currentFolders = _uiState.value.folders
        currentFolders.forEach { _selectedPaths.remove(it.path) }
        _uiState.update { state ->
            state.copy(
                folders = currentFolders.map { f ->
                    f.copy(isSelected = false, hasSelectedDescendant = hasSelectedDescendantOf(f.path))
                },
                selectedCount = _selectedPaths.size,
                isRootSelected = _selectedPaths.contains(""),
            )
        }
    }

    /**
     * Runs on IO and rethrows after logging, so callers see the failure. saveSelectionsAndDone
     * then skips onDoneClicked.
     */
    suspend fun saveSelections() {
        withContext(Dispatchers.IO) {
            try {
                // An empty selection falls back to the folder on screen (the last stack entry), or
                // to the root if the stack is empty. The set therefore holds at least one path
                // before the diff.
                if (_selectedPaths.isEmpty()) {
                    val fallbackPath = _browseStack.lastOrNull() ?: ""
                    _selectedPaths.add(fallbackPath)
                }

                // Both sides are lowercased with Locale.ROOT. For example, a selected /Movies
                // matches a stored pathLower of /movies, so that stored folder is kept.
                val selectedPathsLower = _selectedPaths.map { it.lowercase(Locale.ROOT) }.toSet()
                val existing = mediaSourceRepository.getFoldersForSource("dropbox:main").first()
                val existingPathsLower = existing.map { it.pathLower }.toSet()

                // Stored folders that are missing from the selection are deleted before any
                // inserts.
                existing
                    .filter { it.pathLower !in selectedPathsLower }
                    .forEach { mediaSourceRepository.deleteSyncedFolder(it.id) }

                // A path is inserted only if no stored folder matches it case-insensitively.
                // Re-saving an unchanged selection therefore inserts nothing.
                _selectedPaths.forEach { path ->
                    if (path.lowercase(Locale.ROOT) !in existingPathsLower) {
                        // /Media/Films/ is trimmed to /Media/Films and gives the name Films. A
                        // blank result, as for the root path, becomes Dropbox.
                        val displayName = path.trimEnd('/').substringAfterLast('/').ifBlank { "Dropbox" }
                        mediaSourceRepository.addSyncedFolder(
                            SyncedFolderV2(
                                sourceInstanceId = "dropbox:main",
                                path = path,
                                pathLower = path.lowercase(Locale.ROOT),
                                displayName = displayName,
                                contentHint = ContentHint.MIXED,
                            )
                        )
                    }
                }
                // Reached only after all deletes and inserts succeed. Any exception earlier skips
                // this call.
                userPreferencesRepository.setSyncPendingForSource("dropbox:main")
            } catch (e: Exception) {
                Log.e("SelectFoldersVM", "Failed to save Dropbox folder selections", e)
                throw e
            }
        }
    }

    // ── Internal helpers ─────────────────────────────────────────────────

    private suspend fun fetchFolders(path: String): List<DropboxFolder> = withContext(Dispatchers.IO) {
        // Each Dropbox entry becomes a row whose flags are computed from the current set.
        dropboxRepo.listFolders(path).map { fm ->
            val folderPath = fm.pathDisplay ?: ("/${fm.name}")
            // The lowercase path falls back to the chosen display path, lowercased with
            // Locale.ROOT.
            val folderPathLower = fm.pathLower ?: folderPath.lowercase(Locale.ROOT)
            // isSelected uses exact-case membership, while saveSelections matches
            // case-insensitively.
            DropboxFolder(
                name = fm.name,
                path = folderPath,
                pathLower = folderPathLower,
                isSelected = _selectedPaths.contains(folderPath),
                hasSelectedDescendant = hasSelectedDescendantOf(folderPath),
            )
        }
    }

    /**
     * True when a selected path other than the folder itself lies under it. Trimming the slash
     * gives /A and /A/ the same prefix, /A/. So with /A/B selected, /A returns true and /AB
     * returns false.
     */
    private fun hasSelectedDescendantOf(folderPath: String): Boolean {
        val prefix = folderPath.trimEnd('/') + "/"
        return _selectedPaths.any { it != folderPath && it.startsWith(prefix) }
    }
}
