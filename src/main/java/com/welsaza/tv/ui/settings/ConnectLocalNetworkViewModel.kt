/*
 * Drives the screen that links an SMB server as a media source: it connects through jCIFS, browses
 * shares and folders, lets the user tick folders, and saves the source, its credentials and its
 * folders. The text-field flows feed connect, which builds _smbContext and _smbHost, seeds
 * _browseStack with the server root and publishes a Success state. The navigation methods push and
 * pop _browseStack and relist that level. The toggle methods change _selectedPaths and rebuild the
 * visible rows. saveSelections reconciles _selectedPaths with the folders already stored, so
 * connect must run before browsing, and the listing helpers return empty lists until it has.
 */
package com.welsaza.tv.ui.settings

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.entities.ContentHint
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.source.smb.CredentialsManager
import com.welsaza.tv.source.smb.SmbRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import jcifs.CIFSContext
import jcifs.context.SingletonContext
import jcifs.smb.NtlmPasswordAuthenticator
import jcifs.smb.SmbAuthException
import jcifs.smb.SmbFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class ConnectLocalNetworkViewModel @Inject constructor(
    internal val mediaSourceRepository: MediaSourceRepository,
    private val credentialsManager: CredentialsManager,
    private val syncManager: SyncManager,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaFileDao: MediaFileDao,
    private val smbRepo: SmbRepo
) : ViewModel() {

    /**
     * Stays null until connect has built a credentialed context; both listing helpers return an
     * empty list while it is null.
     */
    private var _smbContext: CIFSContext? = null
    
    // Browse navigation stack: path strings
    // Index 0 is the source root URL
    private val _browseStack = mutableListOf<String>()

    // Text field state persisted across state transitions
    private val _fieldName = MutableStateFlow("")
    val fieldName: StateFlow<String> = _fieldName.asStateFlow()
    
    private val _fieldIp = MutableStateFlow("")
    val fieldIp: StateFlow<String> = _fieldIp.asStateFlow()
    
    private val _fieldUsername = MutableStateFlow("")
    val fieldUsername: StateFlow<String> = _fieldUsername.asStateFlow()
    
    private val _fieldPassword = MutableStateFlow("")
    val fieldPassword: StateFlow<String> = _fieldPassword.asStateFlow()

    /**
     * Starts Idle; connect moves it to Connecting and then to Success, AuthRequired or Error.
     * Every browse and selection method does nothing unless the value is Success.
     */
    private val _uiState = MutableStateFlow<ConnectLocalNetworkUiState>(ConnectLocalNetworkUiState.Idle)
    val uiState: StateFlow<ConnectLocalNetworkUiState> = _uiState.asStateFlow()

    // One-shot toast events — UI collects these and shows a Toast
    private val _toastEvent = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * The one-slot buffer lets tryEmit succeed without suspending while a collector is busy; with
     * no collector and no replay, the message is dropped.
     */
    val toastEvent: SharedFlow<String> = _toastEvent.asSharedFlow()

    internal val _selectedPaths = mutableSetOf<String>()
    // Tracks whether we are in edit mode (editing an existing source) vs add mode
    private var currentSourceInstanceId: String? = null
    /**
     * These four properties only alias the field flows, so values written by loadSource or connect
     * show up at once in the bound text fields.
     */
    private var currentIp: String
        get() = _fieldIp.value
        set(v) { _fieldIp.value = v }
    private var currentName: String
        get() = _fieldName.value
        set(v) { _fieldName.value = v }
    private var currentUsername: String
        get() = _fieldUsername.value
        set(v) { _fieldUsername.value = v }
    private var currentPassword: String
        get() = _fieldPassword.value
        set(v) { _fieldPassword.value = v }
    private var _smbHost: String = ""

    fun updateName(value: String) { _fieldName.value = value }
    fun updateIp(value: String) { _fieldIp.value = value }
    fun updateUsername(value: String) { _fieldUsername.value = value }
    fun updatePassword(value: String) { _fieldPassword.value = value }

    /**
     * Load an existing source instance for editing mode.
     */
    fun loadSource(sourceId: String) {
        // A running sync is cancelled before editing. A missing id or a non-SMB source leaves
        // every field and the state untouched, and a source with no credential UUID keeps whatever
        // username and password the fields already hold.
        syncManager.cancelSync()
        viewModelScope.launch {
            val instance = mediaSourceRepository.getSourceById(sourceId)
            if (instance != null && instance.sourceType == SourceType.SMB) {
                currentSourceInstanceId = instance.id
                currentIp = instance.host ?: ""
                currentName = instance.displayName ?: ""

                val credUuid = instance.credentialUuid
                if (credUuid != null) {
                    currentUsername = credentialsManager.getSmbUsername(credUuid) ?: ""
                    currentPassword = credentialsManager.getSmbPassword(credUuid) ?: ""
                }
                // connect trims the values again, clears the selection and the stack, and starts
                // its own coroutine; this coroutine does not wait for it.
                connect(currentIp, currentName, currentUsername, currentPassword)
            }
        }
    }

    /**
     * Fills the same fields as loadSource but neither cancels a sync nor connects, so uiState
     * keeps its current value.
     */
    fun loadSourceForDetailEdit(sourceId: String) {
        viewModelScope.launch {
            val instance = mediaSourceRepository.getSourceById(sourceId)
            if (instance != null && instance.sourceType == SourceType.SMB) {
                currentSourceInstanceId = instance.id
                _fieldName.value = instance.displayName ?: ""
                _fieldIp.value = instance.host ?: ""
                val credUuid = instance.credentialUuid
                if (credUuid != null) {
                    _fieldUsername.value = credentialsManager.getSmbUsername(credUuid) ?: ""
                    _fieldPassword.value = credentialsManager.getSmbPassword(credUuid) ?: ""
                }
            }
        }
    }

    /**
     * Connect to SMB server and list shares/folders.
     */
    fun connect(ip: String, name: String, username: String = "", password: String = "") {
        // The password alone is not trimmed, so any leading or trailing spaces in it are sent to
        // the server.
        val trimmedIp = ip.trim()
        val trimmedName = name.trim()
        val trimmedUsername = username.trim()

        // Store for later saving
        currentIp = trimmedIp
        currentName = trimmedName
        currentUsername = trimmedUsername
        currentPassword = password
        // Clearing happens before the coroutine starts, so a reconnect always begins with an empty
        // selection and stack before the stored folders are loaded back in.
        _selectedPaths.clear()
        _browseStack.clear()

        viewModelScope.launch {
            _uiState.value = ConnectLocalNetworkUiState.Connecting

            try {
                val smbUrl = if (ip.startsWith("smb://")) ip else "smb://$ip/"
                val host = try {
                    Uri.parse(smbUrl).host ?: ip.removePrefix("smb://").removeSuffix("/")
                } catch (_: Throwable) {
                    ip.removePrefix("smb://").removeSuffix("/")
                }

                // Build auth
                val auth = if (username.isNotEmpty()) {
                    val (domain, user) = parseSmbUser(username)
                    NtlmPasswordAuthenticator(domain, user, password)
                } else {
                    @Suppress("DEPRECATION")
                    NtlmPasswordAuthenticator(null as String?, "", "")
                }
                // Credentials are attached to the shared jCIFS singleton context on the IO
                // dispatcher and kept for every later listing.
                _smbContext = withContext(Dispatchers.IO) { SingletonContext.getInstance().withCredentials(auth) }
                _smbHost = host

                // In edit mode this is the stored id; in add mode it is the address string, the
                // same rule saveSelections uses, so both refer to one source.
                val sourceId = currentSourceInstanceId ?: "$ip"
                withContext(Dispatchers.IO) { smbRepo.invalidateAuthCache(sourceId) }
                // The source's chosen folders start ticked.
                SelectedFolderPathsLoader(this@ConnectLocalNetworkViewModel, sourceId).load()

                // Initialize the browse stack and load top-level shares
                _browseStack.add("smb://$host/")
                // The stack holds only the root here, so the first listing is of shares; if it
                // comes back empty, one more attempt is made after two seconds.
                var folders = listTopLevelFolders()
                
                // Retry once if empty
                if (folders.isEmpty()) {
                    delay(2000)
                    folders = listTopLevelFolders()
                }

                val sourceRoot = "smb://$host/"
                // A blank name falls back to the address, so the header is never empty.
                val displayName = currentName.ifBlank { currentIp }
                _uiState.value = ConnectLocalNetworkUiState.Success(
                    sourceName = displayName,
                    folders = folders,
                    currentPath = sourceRoot,
                    isAtRoot = true,
                    selectedCount = _selectedPaths.size,
                    sourceRoot = sourceRoot,
                    isRootSelected = _selectedPaths.contains(sourceRoot)
                )

            } catch (e: Exception) {
                // Any exception from building the context, loading folders or listing lands here
                // and decides between AuthRequired and Error.
                Log.e("ConnectLocalNetworkVM", "Connection failed: ${e.message}", e)
                val msg = e.message ?: ""
                // SmbAuthException or a known logon or denial phrase counts as an auth failure
                // whether or not a username was given; the looser heuristic only applies when no
                // username was given.
                val isAuthCase = when {
                    username.isNotBlank() && isAuthFailure(e, msg) -> true
                    isAuthFailure(e, msg) -> true
                    // If no credentials were tried and the error looks auth-related, prompt for them
                    username.isBlank() && isAuthRequiredHeuristic(msg) -> true
                    else -> false
                }
                if (isAuthCase) {
                    if (username.isNotBlank()) {
                        // Credentials were tried and failed — tell the user to re-enter
                        _toastEvent.tryEmit("Incorrect username or password. Please try again.")
                    } else {
                        // No credentials supplied and server requires auth
                        _toastEvent.tryEmit("This share requires a username and password.")
                    }
                    // Sent after the toast, so the screen can ask for credentials again while the
                    // typed fields keep their values.
                    _uiState.value = ConnectLocalNetworkUiState.AuthRequired
                } else {
                    // Substrings are checked in order, so a message that contains both
                    // ECONNREFUSED and ETIMEDOUT is reported as refused.
                    val friendly = when {
                        "ECONNREFUSED" in msg -> "Connection refused. Make sure SMB sharing is enabled on the target device."
                        "EHOSTUNREACH" in msg || "No route to host" in msg -> "Device unreachable. Check the IP address and ensure it's on the same network."
                        "ETIMEDOUT" in msg -> "Connection timed out. The device might be offline."
                        else -> "Failed to connect to $ip. Check your settings and try again."
                    }
                    _uiState.value = ConnectLocalNetworkUiState.Error(friendly)
                }
            }
        }
    }

    /**
     * Navigate into a folder (pushes onto browse stack).
     */
    fun navigateIntoFolder(folder: SmbFolder) {
        // Only acts from Success, and ignores taps while a listing is running, so two quick taps
        // cannot push two stack entries.
        val currentState = _uiState.value as? ConnectLocalNetworkUiState.Success ?: return
        if (currentState.isLoadingSubfolder) return

        // Show loading state for this navigation
        _uiState.value = currentState.copy(isLoadingSubfolder = true)

        viewModelScope.launch {
            try {
                // The listing runs before the push, so on failure the stack still matches the
                // shown level and only the loading flag is reset.
                val subfolders = listSubfolderChildren(folder.path)
                _browseStack.add(folder.path)

                // Built from the state captured before loading, so the path, the rows and the
                // flags all come from this one navigation.
                _uiState.value = currentState.copy(
                    folders = subfolders,
                    currentPath = folder.path,
                    isAtRoot = false,
                    selectedCount = _selectedPaths.size,
                    isLoadingSubfolder = false,
                    isRootSelected = _selectedPaths.contains(currentState.sourceRoot)
                )
            } catch (e: Exception) {
                Log.e("ConnectLocalNetworkVM", "Failed to navigate into: ${folder.path}", e)
                // Restore previous state without the loading overlay
                _uiState.value = currentState.copy(isLoadingSubfolder = false)
            }
        }
    }

    /**
     * Navigate up one level (pops browse stack).
     */
    fun navigateUp() {
        // A stack of size 1 holds only the server root, which has no parent.
        if (_browseStack.size <= 1) return // can't go above source root

        val currentState = _uiState.value as? ConnectLocalNetworkUiState.Success ?: return
        if (currentState.isLoadingSubfolder) return

        // Pop back to parent
        val parentPath = if (_browseStack.size == 2) {
            // Going back to source root level
            _browseStack.first()
        } else {
            _browseStack[_browseStack.size - 2]
        }

        // The root level lists shares through resolveShareUrl rather than plain child folders, so
        // it needs its own listing call.
        val isGoingToRoot = _browseStack.size == 2

        _uiState.value = currentState.copy(isLoadingSubfolder = true)

        viewModelScope.launch {
            try {
                val folders = if (isGoingToRoot) {
                    listTopLevelFolders()
                } else {
                    listSubfolderChildren(parentPath)
                }

                // The pop happens only after the parent listed without error, keeping the stack
                // unchanged if the listing throws.
                _browseStack.removeLastOrNull()

                _uiState.value = currentState.copy(
                    folders = folders,
                    currentPath = parentPath,
                    isAtRoot = isGoingToRoot,
                    selectedCount = _selectedPaths.size,
                    isLoadingSubfolder = false,
                    isRootSelected = _selectedPaths.contains(currentState.sourceRoot)
                )
            } catch (e: Exception) {
                Log.e("ConnectLocalNetworkVM", "Failed to navigate up to: $parentPath", e)
                _uiState.value = currentState.copy(isLoadingSubfolder = false)
            }
        }
    }

    /**
     * Retry loading the current folder level.
     */
    fun retryCurrentPath() {
        // Unlike navigation, there is no check for a running load, and neither the path nor the
        // stack changes; only the rows for the current level are refetched.
        val currentState = _uiState.value as? ConnectLocalNetworkUiState.Success ?: return
        _uiState.value = currentState.copy(isLoadingSubfolder = true)

        viewModelScope.launch {
            try {
                val folders = if (currentState.isAtRoot) {
                    listTopLevelFolders()
                } else {
                    listSubfolderChildren(currentState.currentPath)
                }

                _uiState.value = currentState.copy(
                    folders = folders,
                    isLoadingSubfolder = false
                )
            } catch (e: Exception) {
                Log.e("ConnectLocalNetworkVM", "Retry failed for: ${currentState.currentPath}", e)
                _uiState.value = currentState.copy(isLoadingSubfolder = false)
            }
        }
    }

    /**
     * Toggle a single folder's selection.
     * Selection only happens in the UI state.
     */
    fun toggleFolderSelection(folder: SmbFolder) {
        // The set is changed first, even when the state is not Success, so a selection can change
        // without any UI update.
        if (_selectedPaths.contains(folder.path)) {
            _selectedPaths.remove(folder.path)
        } else {
            _selectedPaths.add(folder.path)
        }

        // Update UI state
        val currentState = _uiState.value as? ConnectLocalNetworkUiState.Success ?: return
        val allFolders = currentState.folders
        
        // Only the tapped row flips its flag, taken from its displayed value; every visible row
        // recomputes hasSelectedDescendant because the set now differs.
        val updatedFolders = allFolders.map { f ->
            f.copy(
                isSelected = if (f.path == folder.path) !f.isSelected else f.isSelected,
                hasSelectedDescendant = hasSelectedDescendantOf(f.path)
            )
        }
        _uiState.value = currentState.copy(
            folders = updatedFolders,
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(currentState.sourceRoot)
        )
    }

    /**
     * The server root is a selectable entry like any other path; the rows stay as they are and
     * only the count and the root flag change.
     */
    fun toggleRootSelection() {
        val currentState = _uiState.value as? ConnectLocalNetworkUiState.Success ?: return
        val root = currentState.sourceRoot
        if (_selectedPaths.contains(root)) {
            _selectedPaths.remove(root)
        } else {
            _selectedPaths.add(root)
        }
        _uiState.value = currentState.copy(
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(root)
        )
    }

    /**
     * Select or unselect all folders in the current view.
     */
    fun selectAllVisible() {
        val currentState = _uiState.value as? ConnectLocalNetworkUiState.Success ?: return
        // Adding to a set ignores duplicates, so paths already ticked are not counted twice in
        // selectedCount.
        currentState.folders.forEach { _selectedPaths.add(it.path) }
        
        val updatedFolders = currentState.folders.map { f ->
            f.copy(isSelected = true, hasSelectedDescendant = hasSelectedDescendantOf(f.path))
        }
        _uiState.value = currentState.copy(
            folders = updatedFolders,
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(currentState.sourceRoot)
        )
    }

    fun unselectAllVisible() {
        val currentState = _uiState.value as? ConnectLocalNetworkUiState.Success ?: return
        // Only visible paths are removed; ticked folders deeper down stay, so a row can keep
        // hasSelectedDescendant true after unselecting all.
        currentState.folders.forEach { _selectedPaths.remove(it.path) }
        
        val updatedFolders = currentState.folders.map { f ->
            f.copy(isSelected = false, hasSelectedDescendant = hasSelectedDescendantOf(f.path))
        }
        _uiState.value = currentState.copy(
            folders = updatedFolders,
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(currentState.sourceRoot)
        )
    }

    /**
     * Save the source, its credentials and the selected folders.
     */
    fun saveSelections(onComplete: () -> Unit = {}) {
        // Any running sync is cancelled before the stored folders change; the work runs on IO, and
        // the outer finally calls onComplete on Main on both success and failure.
        syncManager.cancelSync()
        viewModelScope.launch(Dispatchers.IO) {
            try {
            try {
                // Uses the same id rule as connect, so an edit writes over the instance it loaded.
                val sourceId = currentSourceInstanceId ?: "$currentIp"
                val existingSource = mediaSourceRepository.getSourceById(sourceId)

                // 1. Save credentials
                val credentialUuid = existingSource?.credentialUuid ?: UUID.randomUUID().toString()
                if (currentUsername.isNotEmpty()) {
                    credentialsManager.saveSmbCredentials(credentialUuid, currentUsername, currentPassword)
                }

                // Flush any stale cached auth so new credentials take effect immediately
                smbRepo.invalidateAuthCache(sourceId)

                // 2. Save source
                val instance = SourceInstance(
                    id = sourceId,
                    sourceType = SourceType.SMB,
                    displayName = if (currentName.isBlank()) currentIp else currentName,
                    host = currentIp,
                    credentialUuid = if (currentUsername.isNotEmpty()) credentialUuid else null
                )
                mediaSourceRepository.addSourceInstance(instance)

                // 3. Handle folders
                // FALLBACK: If nothing selected, at least save the current root/folder so it's not "0"
                if (_selectedPaths.isEmpty()) {
                    // With nothing ticked, the deepest browsed path is saved, or the root built
                    // from the address if the stack is empty, so a source is never saved with no
                    // folders.
                    val currentPath = _browseStack.lastOrNull() ?: "smb://$currentIp/"
                    _selectedPaths.add(currentPath)
                }

                // 3. Handle folders (Reconciliation Logic)
                // SAFETY: Normalize paths to lowercase for comparison to avoid duplicates
                val selectedPathsLower = _selectedPaths.map { it.lowercase() }.toSet()

                val existingFolders = mediaSourceRepository.getFoldersForSource(sourceId).first()
                val existingFoldersLower = existingFolders.map { it.pathLower }.toSet()

                // Delete removed folders
                existingFolders.forEach { existing ->
                    if (!selectedPathsLower.contains(existing.pathLower)) {
                        mediaSourceRepository.deleteSyncedFolder(existing.id)
                    }
                }

                // Add/Update new folders
                _selectedPaths.forEach { path ->
                    val cleanPath = path.trim().trimEnd('/') + "/"
                    val cleanPathLower = cleanPath.lowercase()
                    
                    if (!existingFoldersLower.contains(cleanPathLower)) {
                        val displayName = cleanPath.trimEnd('/').substringAfterLast('/').let { if (it.isBlank()) cleanPath else Uri.decode(it) }
                        mediaSourceRepository.addSyncedFolder(
                            SyncedFolderV2(
                                sourceInstanceId = sourceId,
                                path = cleanPath,
                                pathLower = cleanPathLower,
                                displayName = displayName,
                                contentHint = ContentHint.MIXED
                            )
                        )
                    }
                }

                // The source is flagged as pending sync, and failed track probes are cleared so
                // the next sync picks those files up again.
                userPreferencesRepository.setSyncPendingForSource(sourceId)
                // Allow files whose track probe previously failed to be re-probed on the next sync.
                mediaFileDao.resetFailedTrackProbeStateBySource(sourceId)

                // The message follows the mode: an edit of a loaded source, or a newly added one.
                val toastMsg = if (currentSourceInstanceId != null) "Source updated" else "SMB source added"
                _toastEvent.tryEmit(toastMsg)
            } catch (e: Exception) {
                Log.e("ConnectLocalNetworkVM", "Failed to save SMB folder selections", e)
                _toastEvent.tryEmit("Failed to save SMB source")
            }
            } finally {
                withContext(Dispatchers.Main) { onComplete() }
            }
        }
    }

    // ── Private helpers ────────────────────────────────────────────────────────

    /**
     * List top-level folders (SMB shares) under a server root.
     * Extracts only the share name, not the full nested path from jCIFS.
     */
    private suspend fun listTopLevelFolders(): List<SmbFolder> = withContext(Dispatchers.IO) {
        // Returns an empty list while no context exists, which connect reads as a reason to retry
        // once.
        val auth = _smbContext ?: return@withContext emptyList()
        val host = _smbHost
        val smbUrl = "smb://$host/"
        
        val rootDir = SmbFile(smbUrl, auth)
        // Listing the server root yields shares; only names ending in "/" are kept, stripped of
        // the slash ("Media/" becomes "Media"), and the IPC$ share is dropped.
        val shareNames = rootDir.listFiles()
            ?.mapNotNull { f ->
                val n = f.name
                if (n != null && n.endsWith("/")) n.trim().trimEnd('/').takeIf { it.isNotBlank() && !it.equals("IPC$", ignoreCase = true) }
                else null
            } ?: emptyList<String>()

        Log.i("ConnectLocalNetworkVM", "Discovered SMB shares on $host: $shareNames")

        // Each share is resolved by resolveShareUrl, which may try several URLs over the network
        // for every share.
        shareNames.map { shareName ->
            val folderPath = resolveShareUrl(host, shareName, shareNames, auth)
            SmbFolder(
                name = shareName,
                path = folderPath,
                isSelected = _selectedPaths.contains(folderPath),
                hasSelectedDescendant = hasSelectedDescendantOf(folderPath)
            )
        }
        .distinctBy { it.path }
        .sortedBy { it.name }
    }

    /**
     * List child folders under a given parent path.
     */
    private suspend fun listSubfolderChildren(parentPath: String): List<SmbFolder> =
        withContext(Dispatchers.IO) {
            val auth = _smbContext ?: return@withContext emptyList()

            val dir = SmbFile(parentPath, auth)
            // A null listing yields no rows, not an error.
            val children = dir.listFiles() ?: return@withContext emptyList<SmbFolder>()

            children.mapNotNull { c ->
                val childName = c.name ?: return@mapNotNull null
                if (!childName.endsWith("/")) return@mapNotNull null

                val trimmed = childName.trimEnd('/')
                // Blank names and names starting with a dot are skipped.
                if (trimmed.isBlank() || trimmed.startsWith(".")) return@mapNotNull null

                val itemPath = "${parentPath}${trimmed}/"
                SmbFolder(
                    name = trimmed,
                    path = itemPath,
                    isSelected = _selectedPaths.contains(itemPath),
                    hasSelectedDescendant = hasSelectedDescendantOf(itemPath)
                )
            }.distinctBy { it.path }.sortedBy { it.name }
        }

    /**
     * Checks if any selected path starts with the current folder path (i.e. is a sub-item).
     */
    private fun hasSelectedDescendantOf(folderPath: String): Boolean {
        val prefix = folderPath.trimEnd('/') + "/"
        return _selectedPaths.any { it != folderPath && it.startsWith(prefix) }
    }

    private fun buildShareUrl(host: String, vararg parts: String): String = "smb://$host/" + parts.filter { it.isNotBlank() }.joinToString("/") + "/"

    /**
     * A path counts as reachable only if a listing finishes; any exception, auth errors included,
     * gives false.
     */
    private fun canAccess(auth: CIFSContext, url: String): Boolean = try { SmbFile(url, auth).listFiles(); true } catch (_: Exception) { false }

    /**
     * Returns only directory names without their slash; any listing error gives an empty list, so
     * one unreadable share does not stop the search.
     */
    private fun listChildDirs(auth: CIFSContext, parentUrl: String): List<String> = try {
        SmbFile(parentUrl, auth).listFiles()?.mapNotNull { f ->
            val n = f.name
            if (n != null && n.endsWith("/")) n.trim().trimEnd('/') else null
        }?.filter { it.isNotBlank() }.orEmpty()
    } catch (_: Exception) { emptyList() }

    private fun resolveShareUrl(host: String, shareName: String, allShares: List<String>, auth: CIFSContext): String {
        val directUrl = buildShareUrl(host, shareName)
        if (canAccess(auth, directUrl)) return directUrl

        for (container in allShares) {
            if (container == shareName) continue

            val nestedChild = listChildDirs(auth, buildShareUrl(host, container)).firstOrNull { it.equals(shareName, ignoreCase = true) }
            if (nestedChild != null) {
                val nestedUrl = buildShareUrl(host, container, nestedChild)
                if (canAccess(auth, nestedUrl)) return nestedUrl
            }

            val siblingUrl = buildShareUrl(host, container, shareName)
            if (canAccess(auth, siblingUrl)) return siblingUrl
        }

        return directUrl
    }

    /**
     * An SmbAuthException always counts; otherwise the lowercased message is searched for any of
     * the known logon or denial phrases.
     */
    private fun isAuthFailure(e: Exception, msg: String): Boolean {
        if (e is SmbAuthException) return true
        val m = msg.lowercase()
        return listOf(
            "logon failure",
            "authentication failed",
            "access is denied",
            "status_logon_failure",
            "nt_status_logon_failure",
            "status_access_denied",
            "nt_status_access_denied",
            "the user name or password is incorrect"
        ).any { m.contains(it) }
    }

    /**
     * Heuristic: does this error suggest auth is required when no credentials were supplied?
     */
    private fun isAuthRequiredHeuristic(msg: String): Boolean {
        // Network failure words are checked first, so a message that mentions both a refused
        // connection and a denial is not read as needing credentials.
        val m = msg.lowercase()
        // Network-level failures never mean that credentials are required
        if ("timed out" in m || "etimedout" in m || "unreachable" in m || "ehostunreach" in m ||
            "no route to host" in m || "connection refused" in m || "econnrefused" in m) return false
        if ("failed to connect" in m) return false
        // Common jCIFS / SMB2 "access denied" surface strings when no credentials given
        if (m.contains("access is denied") || m.contains("denied")) return true
        if (m.contains("logon") || m.contains("authentication") || m.contains("credentials")) return true
        return false
    }

    /**
     * "WORK\alice" and "WORK;alice" both give (WORK, alice), "\bob" gives (null, bob), and "alice"
     * gives (null, alice); limit 2 keeps any later separators inside the user part.
     */
    private fun parseSmbUser(raw: String): Pair<String?, String> {
        val value = raw.trim()
        return when {
            value.contains("\\") -> {
                val p = value.split("\\", limit = 2)
                p[0].ifBlank { null } to p.getOrElse(1) { "" }
            }
            value.contains(";") -> {
                val p = value.split(";", limit = 2)
                p[0].ifBlank { null } to p.getOrElse(1) { "" }
            }
            else -> null to value
        }
    }
}
