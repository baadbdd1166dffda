/*
 * Lets the user browse Premiumize folders and choose which ones to sync. On creation it seeds its
 * selection from the folders already saved for the source, then lists the root. Navigation keeps a
 * stack of (id, name) pairs whose copy is the breadcrumb; selection lives in a plain set plus a
 * name map, and every change republishes counts and row flags through uiState. saveSelections
 * reconciles that set with the stored folders and marks the source as pending sync.
 */
package com.welsaza.tv.ui.folders

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.entities.ContentHint
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.premiumize.PremiumizeRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "SelectPremiumizeVM"
private const val SOURCE_ID = "premiumize"

@HiltViewModel
class SelectPremiumizeFoldersViewModel @Inject constructor(
    private val premiumizeRepo: PremiumizeRepo,
    private val mediaSourceRepository: MediaSourceRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) : ViewModel()
{
    companion object 
    {
        private const val TAG = "SelectPremiumizeVM"
        private const val SOURCE_PREMIUMIZE = "premiumize"
        private const val ROOT_PATH = ""
        private const val ROOT_DISPLAY_NAME = "Premiumize"
    }

    private val _uiState = MutableStateFlow(SelectPremiumizeFoldersUiState())
    val uiState: StateFlow<SelectPremiumizeFoldersUiState> = _uiState.asStateFlow()

    /**
     * Holds both stored paths (seeded at load) and folder ids (from toggles) in one set; its size
     * is the shown selectedCount, and saveSelections compares its entries in lower case.
     */
    private val _selectedIds = mutableSetOf<String>()
    /**
     * Display names by id or path, filled from listings, toggles and stored folders;
     * saveSelections uses them to name new folders.
     */
    private val _knownNames = mutableMapOf<String, String>()
    /**
     * Path from the root to the folder on screen, root first; breadcrumb is always a copy of it.
     */
    private val _browseStack = mutableListOf<Pair<String, String>>()

    init 
    {
        loadRootFolders()
    }

    private fun loadRootFolders()
    {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try 
            {
                withContext(Dispatchers.IO) {
                    // Seeds the selection before listing, so fetchFolders marks previously saved
                    // folders as selected.
                    val existingFolders = mediaSourceRepository.getFoldersForSource(SOURCE_PREMIUMIZE).first()
                    for (folder in existingFolders) 
                    {
                        _selectedIds.add(folder.path)
                        folder.displayName?.let { _knownNames[folder.path] = it }
                    }
                }
                _browseStack.clear()
                _browseStack.add(ROOT_PATH to ROOT_DISPLAY_NAME)

                val folders = fetchFolders(null)
                _uiState.update {
                    it.copy(isLoading = false, folders = folders, breadcrumb = _browseStack.toList(), isAtRoot = true, selectedCount = _selectedIds.size, isRootSelected = _selectedIds.contains(ROOT_PATH))
                }
            } 
            catch (e: Exception) 
            {
                // Only a failed initial load sets error; failures while navigating are just
                // logged.
                _uiState.update { it.copy(isLoading = false, error = "Failed to load folders: ${e.message}") }
            }
        }
    }

    fun navigateIntoFolder(folder: PremiumizeFolderRow) 
    {
        // The flag is set before the coroutine starts, so a second call in the same frame is
        // ignored.
        if (_uiState.value.isLoadingSubfolder) 
        return
        _uiState.update { it.copy(isLoadingSubfolder = true) }

        viewModelScope.launch {
            try 
            {
                val folders = fetchFolders(folder.id)
                // The folder is pushed only after its listing succeeds, so a failure leaves the
                // stack and breadcrumb as they were.
                _browseStack.add(folder.id to folder.name)
                _uiState.update {
                    it.copy(isLoadingSubfolder = false, folders = folders, breadcrumb = _browseStack.toList(), isAtRoot = false, selectedCount = _selectedIds.size, isRootSelected = _selectedIds.contains(ROOT_PATH))
                }
            } 
            catch (e: Exception) 
            {
                Log.e(TAG, "Failed to navigate into ${folder.id} (${folder.name})", e)
                _uiState.update { it.copy(isLoadingSubfolder = false) }
            }
        }
    }

    fun navigateUp() 
    {
        if (_browseStack.size <= 1) return
        if (_uiState.value.isLoadingSubfolder) return
        
        // The parent is the second-to-last entry: with stack [root, A, B], parent is A and
        // willBeAtRoot is false; with [root, A], parent is root, whose blank id becomes null for
        // fetchFolders, and willBeAtRoot is true.
        val parent = _browseStack[_browseStack.size - 2]
        val parentId = parent.first.takeIf { it.isNotBlank() }
        val willBeAtRoot = _browseStack.size == 2

        _uiState.update { it.copy(isLoadingSubfolder = true) }

        viewModelScope.launch {
            try 
            {
                val folders = fetchFolders(parentId)
                // Popped only after the parent listing succeeds, matching navigateIntoFolder.
                _browseStack.removeLastOrNull()

                _uiState.update {
                    it.copy(isLoadingSubfolder = false, folders = folders, breadcrumb = _browseStack.toList(), isAtRoot = willBeAtRoot, selectedCount = _selectedIds.size, isRootSelected = _selectedIds.contains(ROOT_PATH))
                }
            }
            catch (e: Exception) 
            {
                Log.e(TAG, "Failed to navigate up", e)
                _uiState.update { it.copy(isLoadingSubfolder = false) }
            }
        }
    }

    fun toggleFolderSelection(folder: PremiumizeFolderRow) 
    {
        if (_selectedIds.contains(folder.id)) 
        {
            _selectedIds.remove(folder.id)
        } else 
        {
            _selectedIds.add(folder.id)
        }
        // The name is recorded even on deselect, which does no harm because saveSelections only
        // names selected entries.
        _knownNames[folder.id] = folder.name

        val currentState = _uiState.value
        val updatedFolders = currentState.folders.map {
            // Flips the shown row's own flag instead of re-reading the set; a folder not in the
            // current list only changes the count.
            if (it.id == folder.id) it.copy(isSelected = !it.isSelected) else it
        }
        _uiState.update {
            it.copy(folders = updatedFolders, selectedCount = _selectedIds.size, isRootSelected = _selectedIds.contains(ROOT_PATH))
        }
    }

    fun toggleRootSelection() 
    {
        // The root is a separate ROOT_PATH entry in the same set, so it adds one to selectedCount.
        if (_selectedIds.contains(ROOT_PATH)) 
        {
            _selectedIds.remove(ROOT_PATH)
        } else 
        {
            _selectedIds.add(ROOT_PATH)
        }
        _knownNames[ROOT_PATH] = ROOT_DISPLAY_NAME
        _uiState.update {
            it.copy(selectedCount = _selectedIds.size, isRootSelected = _selectedIds.contains(ROOT_PATH))
        }
    }

    fun selectAllVisible()
    {
        val currentState = _uiState.value
        // Only the rows on screen are added; selections made in other folders stay.
        for (folder in currentState.folders) 
        {
            _selectedIds.add(folder.id)
            _knownNames[folder.id] = folder.name
        }
        val updatedFolders = currentState.folders.map {
            it.copy(isSelected = true)
        }
        _uiState.update {
            it.copy(folders = updatedFolders, selectedCount = _selectedIds.size, isRootSelected = _selectedIds.contains(ROOT_PATH))
        }
    }

    fun unselectAllVisible() 
    {
        val currentState = _uiState.value
        // Only visible ids are removed; root and selections from other folders stay, and names are
        // kept.
        for (folder in currentState.folders) 
        {
            _selectedIds.remove(folder.id)
        }
        val updatedFolders = currentState.folders.map {
            it.copy(isSelected = false)
        }
        _uiState.update {
            it.copy(folders = updatedFolders, selectedCount = _selectedIds.size, isRootSelected = _selectedIds.contains(ROOT_PATH))
        }
    }

    suspend fun saveSelections() 
    {
        // Runs on the IO dispatcher and rethrows after logging, so the caller must handle a failed
        // save.
        withContext(Dispatchers.IO) {
            try 
            {
                // With nothing selected, fall back to the folder currently being browsed
                if (_selectedIds.isEmpty()) 
                {
                    // At the root with nothing chosen, the stack top is (ROOT_PATH, "Premiumize"),
                    // so the root itself is saved; this also changes the in-memory selection.
                    val currentBreadcrumb = _browseStack.lastOrNull()?.first ?: ROOT_PATH
                    _selectedIds.add(currentBreadcrumb)
                    _knownNames[currentBreadcrumb] = _browseStack.lastOrNull()?.second ?: ROOT_DISPLAY_NAME
                }

                val existingFolders = mediaSourceRepository.getFoldersForSource(SOURCE_PREMIUMIZE).first()
                val existingPaths = existingFolders.map { it.pathLower }.toSet()
                val selectedPathsLower = _selectedIds.map { it.lowercase() }.toSet()

                // Matching is case-insensitive: a stored folder whose pathLower is "movies"
                // survives when "MOVIES" is selected, and is not added again below.
                val toRemove = existingFolders.filter { it.pathLower !in selectedPathsLower }
                for (folder in toRemove)
                {
                    mediaSourceRepository.deleteSyncedFolder(folder.id)
                }

                for (path in _selectedIds) 
                {
                    val pathLower = path.lowercase()
                    if (pathLower !in existingPaths) 
                    {
                        // Falls back to the raw path, or to the root name when the path is blank.
                        val displayName = _knownNames[path] ?: path.ifBlank { ROOT_DISPLAY_NAME }
                        mediaSourceRepository.addSyncedFolder(
                            SyncedFolderV2(sourceInstanceId = SOURCE_PREMIUMIZE, path = path, pathLower = pathLower, displayName = displayName, contentHint = ContentHint.MIXED)
                        )
                    }
                }
                // Marked pending even when nothing was added or removed.
                userPreferencesRepository.setSyncPendingForSource(SOURCE_PREMIUMIZE)
            }
            catch (e: Exception) 
            {
                Log.e(TAG, "Failed to save Premiumize folder selections", e)
                throw e
            }
        }
    }

    private suspend fun fetchFolders(folderId: String?): List<PremiumizeFolderRow> 
    {
        // Each listed folder's name is cached and its row is marked selected from the set; the
        // fourth row argument is always false.
        return premiumizeRepo.listFolders(folderId).map {
            _knownNames[it.id] = it.name
            PremiumizeFolderRow(it.id, it.name, _selectedIds.contains(it.id), false)
        }
    }
}
