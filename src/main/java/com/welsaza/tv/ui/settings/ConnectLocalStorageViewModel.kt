/*
 * Runs a settings flow where the user picks folders on a local drive to keep as a media source.
 * Drives are discovered first; one drive, or an existing local source, is then opened into a
 * folder browser, and chosen paths build up in a mutable set. On save, that set is diffed against
 * the stored folders through MediaSourceRepository, and the source is then flagged for sync. Each
 * screen change is published as a ConnectLocalStorageUiState on one StateFlow, and the browsing
 * actions do nothing unless that state is Browsing. A stack of visited paths drives back
 * navigation.
 */
package com.welsaza.tv.ui.settings

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.entities.ContentHint
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.source.local.LocalDrive
import com.welsaza.tv.source.local.LocalFolder
import com.welsaza.tv.source.local.LocalStorageRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

@HiltViewModel
class ConnectLocalStorageViewModel @Inject constructor(
    private val localStorageRepo: LocalStorageRepo,
    private val mediaSourceRepository: MediaSourceRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val syncManager: SyncManager
) : ViewModel() {

    /**
     * Starts as Idle and stays there until discoverDrives, selectDrive or loadSource publishes
     * something else.
     */
    private val _uiState = MutableStateFlow<ConnectLocalStorageUiState>(ConnectLocalStorageUiState.Idle)
    val uiState: StateFlow<ConnectLocalStorageUiState> = _uiState.asStateFlow()

    // Selected folder paths shared across navigation.
    private val _selectedPaths = mutableSetOf<String>()
    /**
     * Set by selectDrive and loadSource and cleared by goBackToDriveList; saveSelections does
     * nothing while it is null.
     */
    private var currentDrive: LocalDrive? = null
    /**
     * When null, saveSelections rebuilds the id as "local:" plus the drive path, the same form
     * selectDrive uses.
     */
    private var currentSourceId: String? = null

    // Browse stack for back navigation within the folder tree
    private val _browseStack = mutableListOf<String>()

    /**
     * Publishes Loading, then the drive list, and caches that list so goBackToDriveList can show
     * it again without querying the repository.
     */
    fun discoverDrives() {
        viewModelScope.launch(Dispatchers.IO) {
            _uiState.value = ConnectLocalStorageUiState.Loading
            val drives = localStorageRepo.discoverDrives()
            _lastDiscoveredDrives = drives
            _uiState.value = ConnectLocalStorageUiState.DriveList(drives)
        }
    }

    /**
     * Empty until the first discovery finishes, so going back before then shows an empty drive
     * list.
     */
    private var _lastDiscoveredDrives: List<LocalDrive> = emptyList()

    /**
     * Clears every piece of per-drive state so the next drive starts with no stale selection or
     * browse history.
     */
    fun goBackToDriveList() {
        _selectedPaths.clear()
        _browseStack.clear()
        currentDrive = null
        currentSourceId = null
        _uiState.value = ConnectLocalStorageUiState.DriveList(_lastDiscoveredDrives)
    }

    /**
     * The clears run before the coroutine starts, so a selection from the previous drive never
     * leaks into this one.
     */
    fun selectDrive(drive: LocalDrive) {
        currentDrive = drive
        _selectedPaths.clear()
        _browseStack.clear()

        viewModelScope.launch(Dispatchers.IO) {
            // Check permission for internal storage
            if (drive.isInternal && !localStorageRepo.hasAllFilesAccess()) {
                // The flow stops here with currentDrive already set but no source id and an empty
                // browse stack.
                _uiState.value = ConnectLocalStorageUiState.PermissionRequired
                return@launch
            }

            _uiState.value = ConnectLocalStorageUiState.Loading

            // For example, a drive at /mnt/usb gets the source id "local:/mnt/usb".
            val sourceId = "local:${drive.path}"
            currentSourceId = sourceId

            // Load existing selections with trailing slashes trimmed
            val existingFolders = mediaSourceRepository.getFoldersForSource(sourceId).first()
            // Stored folder paths end with '/', so /mnt/usb/Movies/ is trimmed to /mnt/usb/Movies
            // before it goes into the selection set.
            _selectedPaths.addAll(existingFolders.map { it.path.trimEnd('/') })

            // Start browsing from the drive root
            _browseStack.add(drive.path)
            val folders = foldersAt(drive.path)
            _uiState.value = ConnectLocalStorageUiState.Browsing(
                driveName = drive.name,
                driveRoot = drive.path,
                folders = folders,
                currentPath = drive.path,
                isAtRoot = true,
                selectedCount = _selectedPaths.size,
                isRootSelected = _selectedPaths.contains(drive.path)
            )
        }
    }

    /**
     * Load an existing local source by ID and enter the folder browser.
     */
    fun loadSource(sourceId: String) {
        // Any running sync is cancelled before the stored folders can be edited.
        syncManager.cancelSync()
        viewModelScope.launch(Dispatchers.IO) {
            _uiState.value = ConnectLocalStorageUiState.Loading
            // An unknown id falls back to the drive list instead of failing.
            val source = mediaSourceRepository.getSourceById(sourceId) ?: run {
                discoverDrives()
                return@launch
            }
            // A source that is not local, or has no root path, cannot be browsed as a drive, so
            // this also falls back to discovery.
            if (source.sourceType != SourceType.LOCAL || source.rootPath == null) {
                discoverDrives()
                return@launch
            }

            currentSourceId = source.id
            // The drive is rebuilt from the stored source, with the root path standing in when
            // there is no display name.
            val drive = LocalDrive(
                path = source.rootPath,
                name = source.displayName ?: source.rootPath
            )
            currentDrive = drive

            // Load existing selections with trailing slashes trimmed
            val existing = mediaSourceRepository.getFoldersForSource(sourceId).first()
            _selectedPaths.addAll(existing.map { it.path.trimEnd('/') })

            _browseStack.add(drive.path)
            val folders = foldersAt(drive.path)
            _uiState.value = ConnectLocalStorageUiState.Browsing(
                driveName = drive.name,
                driveRoot = drive.path,
                folders = folders,
                currentPath = drive.path,
                isAtRoot = true,
                selectedCount = _selectedPaths.size,
                isRootSelected = _selectedPaths.contains(drive.path)
            )
        }
    }

    // --- Folder browsing ---

    fun navigateInto(folder: LocalFolder) {
        val state = _uiState.value
        // A listing cannot be replaced by another while it is still loading.
        if (state !is ConnectLocalStorageUiState.Browsing) return

        // Ignore while a previous navigation is still loading
        if (state.isLoadingSubfolder) return
        // The loading flag is set synchronously before the launch, so a second tap arriving before
        // the listing returns is ignored by the check above.
        _uiState.value = state.copy(isLoadingSubfolder = true)

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The path is pushed before listing, so navigateUp can see it as the top of the
                // stack once the listing is shown.
                _browseStack.add(folder.path)
                val folders = foldersAt(folder.path)
                // The copy starts from the state captured before launch, so the drive name and
                // root carry over unchanged.
                _uiState.value = state.copy(
                    isAtRoot = false,
                    folders = folders,
                    currentPath = folder.path,
                    selectedCount = _selectedPaths.size,
                    isLoadingSubfolder = false,
                    isRootSelected = _selectedPaths.contains(state.driveRoot)
                )
            } catch (e: Exception) {
                Log.e("ConnectLocalStorageVM", "Failed to navigate into: ${folder.path}", e)
                _uiState.value = state.copy(isLoadingSubfolder = false)
            }
        }
    }

    fun navigateUp() {
        // With only the drive root on the stack there is nothing above it to return to.
        if (_browseStack.size <= 1) return

        val state = _uiState.value
        if (state !is ConnectLocalStorageUiState.Browsing) return

        // Ignore while a previous navigation is still loading
        if (state.isLoadingSubfolder) return
        _uiState.value = state.copy(isLoadingSubfolder = true)

        // Cache targetPath as local val before async work
        val targetPath = if (_browseStack.size == 2) {
            _browseStack.first()
        } else {
            _browseStack[_browseStack.size - 2]
        }
        val newIsAtDriveRoot = _browseStack.size == 2

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val folders = foldersAt(targetPath)
                // The pop happens only after the listing succeeds, so a failed listing leaves the
                // stack matching the folder still on screen.
                _browseStack.removeLastOrNull()
                _uiState.value = state.copy(
                    isAtRoot = newIsAtDriveRoot,
                    folders = folders,
                    currentPath = targetPath,
                    selectedCount = _selectedPaths.size,
                    isLoadingSubfolder = false,
                    isRootSelected = _selectedPaths.contains(state.driveRoot)
                )
            } catch (e: Exception) {
                Log.e("ConnectLocalStorageVM", "Failed to navigate up", e)
                _uiState.value = state.copy(isLoadingSubfolder = false)
            }
        }
    }

    /**
     * The selection set spans every level, so toggling here leaves selections made in other
     * folders intact.
     */
    fun toggleSelection(path: String) {
        val state = _uiState.value
        if (state !is ConnectLocalStorageUiState.Browsing) return

        if (_selectedPaths.contains(path)) {
            _selectedPaths.remove(path)
        } else {
            _selectedPaths.add(path)
        }
        _uiState.value = state.copy(
            folders = recomputeSelectionState(state.folders, _selectedPaths),
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(state.driveRoot)
        )
    }

    fun selectAllVisible() {
        val state = _uiState.value
        if (state !is ConnectLocalStorageUiState.Browsing) return
        // Only the folders in the current listing are added; their subfolders are not touched.
        state.folders.forEach { _selectedPaths.add(it.path) }
        _uiState.value = state.copy(
            folders = recomputeSelectionState(state.folders, _selectedPaths),
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(state.driveRoot)
        )
    }

    fun unselectAllVisible() {
        val state = _uiState.value
        if (state !is ConnectLocalStorageUiState.Browsing) return
        // Only the listed folders are removed; a selected subfolder deeper down stays selected and
        // still counts.
        state.folders.forEach { _selectedPaths.remove(it.path) }
        _uiState.value = state.copy(
            folders = recomputeSelectionState(state.folders, _selectedPaths),
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(state.driveRoot)
        )
    }

    /** Recompute [isSelected] and [hasSelectedDescendant] for each folder based on current selection. */
    private fun recomputeSelectionState(
        folders: List<LocalFolder>,
        selectedPaths: Set<String>
    ): List<LocalFolder> = folders.map { folder ->
        val direct = selectedPaths.contains(folder.path)
        // If /mnt/usb/Movies/Action is selected, folder /mnt/usb/Movies gets direct false and
        // child true. The added "/" stops /mnt/usb/Movie from matching that path. A folder that is
        // itself selected never reports a selected descendant.
        val child = !direct && selectedPaths.any { it.startsWith(folder.path + "/") }
        folder.copy(isSelected = direct, hasSelectedDescendant = child)
    }

    /**
     * Save selections.
     *
     * @param onComplete callback invoked after saving completes (or on error)
     */
    fun saveSelections(onComplete: () -> Unit = {}) {
        // Any running sync is cancelled before the folder rows change.
        syncManager.cancelSync()
        // With no drive, the method returns before launching, and onComplete is not called.
        val drive = currentDrive ?: return
        val sourceId = currentSourceId ?: "local:${drive.path}"

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Ensure source exists
                mediaSourceRepository.addSourceInstance(
                    SourceInstance(
                        id = sourceId,
                        sourceType = SourceType.LOCAL,
                        displayName = drive.name,
                        rootPath = drive.path
                    )
                )

                // Diff the desired selection against the stored folders and apply
                // only the differences, comparing lowercased paths ending in '/'.
                val desiredNormalized = _selectedPaths
                    .map { it.trimEnd('/').lowercase() + "/" }
                    .toSet()

                // Stored folders are matched by their pathLower, which saved rows keep lowercased
                // and ending in '/'.
                val existingFolders = mediaSourceRepository.getFoldersForSource(sourceId).first()
                val existingNormalized = existingFolders.map { it.pathLower }.toSet()

                // Remove folders that are no longer selected
                existingFolders
                    .filter { it.pathLower !in desiredNormalized }
                    .forEach { mediaSourceRepository.deleteSyncedFolder(it.id) }

                // Add newly selected folders, stored with a trailing slash
                _selectedPaths.forEach { path ->
                    val trimmed = path.trimEnd('/')
                    // For example, /mnt/usb/Movies is stored as path /mnt/usb/Movies/ with
                    // pathLower /mnt/usb/movies/ and display name Movies. A bare "/" trims to an
                    // empty name, so the ifBlank falls back to "/".
                    val pathLower = "${trimmed}/".lowercase()
                    // Because matching is case-insensitive, a selection that differs from a stored
                    // folder only in letter case is not added again.
                    if (pathLower !in existingNormalized) {
                        mediaSourceRepository.addSyncedFolder(
                            SyncedFolderV2(
                                sourceInstanceId = sourceId,
                                path = "$trimmed/",
                                pathLower = pathLower,
                                displayName = trimmed.substringAfterLast('/').ifBlank { "$trimmed/" },
                                contentHint = ContentHint.MIXED
                            )
                        )
                    }
                }

                // Mark this source as needing a sync
                userPreferencesRepository.setSyncPendingForSource(sourceId)
            } catch (e: Exception) {
                // A failure is only logged: rows already deleted or added stay as they are, and
                // the sync flag may not be set.
                Log.e("ConnectLocalStorageVM", "Failed to save local storage folder selections", e)
            } finally {
                // Runs on the main thread whether saving succeeded or failed, so the caller can
                // always leave the screen.
                withContext(Dispatchers.Main) { onComplete() }
            }
        }
    }

    /**
     * The listing runs synchronously on the caller's thread, so each caller runs it inside an IO
     * coroutine. The current selection set is passed along with the path.
     */
    private fun foldersAt(path: String): List<LocalFolder> =
        localStorageRepo.listFolders(path, _selectedPaths)
}
