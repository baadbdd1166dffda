/*
 * Drives a screen that connects to a WebDAV server, browses its folders and saves the chosen ones
 * as a synced source. Form fields live in state flows that survive configuration changes. connect
 * normalizes the URL, loads any saved folder paths into a selection set, lists the root and
 * publishes a Success state. Navigation and selection calls then replace that Success with copies,
 * and a stack of visited URLs and the selection set are kept in step with it. saveSelections
 * writes credentials, the source and a reconciled folder list on the IO dispatcher, then reports
 * back through a one-shot toast flow.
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
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor
import com.welsaza.tv.source.webdav.WebDavRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.URI
import java.util.UUID
import javax.inject.Inject
import javax.net.ssl.SSLHandshakeException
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
class ConnectWebDavViewModel @Inject constructor(
    private val webDavRepo: WebDavRepo,
    private val webDavAuthInterceptor: WebDavAuthInterceptor,
    private val mediaSourceRepository: MediaSourceRepository,
    private val credentialsManager: CredentialsManager,
    private val syncManager: SyncManager,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaFileDao: MediaFileDao,
) : ViewModel() {

    /**
     * Every action publishes a whole new state; Success updates are copies of the previous
     * snapshot, so unchanged fields such as sourceRoot carry over.
     */
    private val _uiState = MutableStateFlow<ConnectWebDavUiState>(ConnectWebDavUiState.Idle)
    val uiState: StateFlow<ConnectWebDavUiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends. The single extra buffer slot lets one message wait for a collector,
     * and when no collector is subscribed the message is not kept.
     */
    private val _toastEvent = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastEvent: SharedFlow<String> = _toastEvent.asSharedFlow()

    // Track a SourceInstance being edited (null for new)
    private var _currentSourceInstanceId: String? = null

    // Persist fields across config changes
    private val _fieldUrl = MutableStateFlow("")
    private val _fieldName = MutableStateFlow("")
    private val _fieldUsername = MutableStateFlow("")
    private val _fieldPassword = MutableStateFlow("")
    private val _fieldTrustSelfSigned = MutableStateFlow(false)

    /**
     * Read-only views of the form fields; they are written only through the update functions and
     * the load and connect calls.
     */
    val fieldUrl: StateFlow<String> = _fieldUrl.asStateFlow()
    val fieldName: StateFlow<String> = _fieldName.asStateFlow()
    val fieldUsername: StateFlow<String> = _fieldUsername.asStateFlow()
    val fieldPassword: StateFlow<String> = _fieldPassword.asStateFlow()
    val fieldTrustSelfSigned: StateFlow<Boolean> = _fieldTrustSelfSigned.asStateFlow()

    fun updateUrl(value: String) {
        _fieldUrl.value = value
    }

    fun updateName(value: String) {
        _fieldName.value = value
    }

    fun updateUsername(value: String) {
        _fieldUsername.value = value
    }

    fun updatePassword(value: String) {
        _fieldPassword.value = value
    }

    fun updateTrustSelfSigned(value: Boolean) {
        _fieldTrustSelfSigned.value = value
    }

    /**
     * Fills the form from a stored WebDAV source and goes straight to the folder picker. It stops
     * silently if the id is unknown or the source is another type, and any running sync is
     * cancelled first.
     */
    fun loadSource(sourceId: String) {
        syncManager.cancelSync()
        viewModelScope.launch {
            val source = mediaSourceRepository.getSourceById(sourceId) ?: return@launch
            if (source.sourceType != SourceType.WEBDAV) return@launch
            // This is set before connect so that existing selections are loaded under this id
            // rather than under the host:port key.
            _currentSourceInstanceId = source.id
            _fieldUrl.value = source.rootPath ?: ""
            _fieldName.value = source.displayName ?: ""
            _fieldTrustSelfSigned.value = source.trustSelfSignedCerts
            // Without a credential id, the username and password fields keep whatever they already
            // held.
            val credId = source.credentialUuid
            if (credId != null) {
                _fieldUsername.value = credentialsManager.getSmbUsername(credId) ?: ""
                _fieldPassword.value = credentialsManager.getSmbPassword(credId) ?: ""
            }
            // Navigate directly to folder picker
            connect(_fieldUrl.value, _fieldName.value, _fieldUsername.value, _fieldPassword.value)
        }
    }

    /**
     * Loads the form the same way as loadSource, but it leaves the screen state untouched and does
     * not cancel sync, so the user can edit the fields before connecting.
     */
    fun loadSourceForDetailEdit(sourceId: String) {
        viewModelScope.launch {
            val source = mediaSourceRepository.getSourceById(sourceId) ?: return@launch
            if (source.sourceType != SourceType.WEBDAV) return@launch
            _currentSourceInstanceId = source.id
            _fieldUrl.value = source.rootPath ?: ""
            _fieldName.value = source.displayName ?: ""
            _fieldTrustSelfSigned.value = source.trustSelfSignedCerts
            val credId = source.credentialUuid
            if (credId != null) {
                _fieldUsername.value = credentialsManager.getSmbUsername(credId) ?: ""
                _fieldPassword.value = credentialsManager.getSmbPassword(credId) ?: ""
            }
            // Do NOT auto-navigate; let the user review fields first
        }
    }

    // Paths selected in the folder picker
    private val _selectedPaths = mutableSetOf<String>()

    // For browse navigation
    private val _browseStack = mutableListOf<String>()
    /**
     * These credentials are used for every listing and for saving. Only connect sets them, so
     * edits made through updateUsername or updatePassword take effect at the next connect. The
     * username is trimmed; the password is not.
     */
    private var _currentUsername: String = ""
    private var _currentPassword: String = ""

    fun connect(url: String, name: String, username: String = "", password: String = "") {
        val normalizedUrl = normalizeUrl(url.trim())
        _fieldUrl.value = normalizedUrl
        _fieldName.value = name.trim()
        _currentUsername = username.trim()
        _currentPassword = password
        _selectedPaths.clear()
        _browseStack.clear()

        viewModelScope.launch {
            try {
                _uiState.value = ConnectWebDavUiState.Connecting

                // Load existing selections
                val sourceId = _currentSourceInstanceId ?: webDavSourceId(normalizedUrl)
                withContext(Dispatchers.IO) {
                    val existing = mediaSourceRepository.getFoldersForSource(sourceId).first()
                    _selectedPaths.addAll(existing.map { it.path })
                }

                // List root folder subfolders
                var subfolders = listChildren(normalizedUrl)
                // An empty listing, not a failure, triggers one more attempt after two seconds.
                // Exceptions go straight to the catch block and are never retried.
                if (subfolders.isEmpty()) {
                    // Retry once after a short delay if nothing was listed
                    delay(2000)
                    subfolders = listChildren(normalizedUrl)
                }

                // The root is always at the bottom of the browse stack, and navigateUp never pops
                // below it.
                _browseStack.add(normalizedUrl)

                // The trailing slash matches how folder paths are stored, so the root selection
                // and a saved root folder compare equal.
                val sourceRoot = "$normalizedUrl/"
                val displayName = _fieldName.value.ifBlank { hostOf(normalizedUrl) }
                _uiState.value = ConnectWebDavUiState.Success(
                    sourceName = displayName,
                    folders = subfolders,
                    currentPath = normalizedUrl,
                    isAtRoot = true,
                    selectedCount = _selectedPaths.size,
                    sourceRoot = sourceRoot,
                    isRootSelected = _selectedPaths.contains(sourceRoot),
                )
            } catch (e: Exception) {
                Log.e(TAG, "WebDAV connect failed: ${e.message}", e)
                // The error message uses the URL as passed in, not the normalized one.
                _uiState.value = ConnectWebDavUiState.Error(buildErrorMessage(url, e))
            }
        }
    }

    /**
     * Lists the folder's children first, then pushes the folder on the browse stack and shows
     * them; the stack changes only after a successful listing.
     */
    fun navigateIntoFolder(folder: WebDavFolder) {
        val current = _uiState.value as? ConnectWebDavUiState.Success ?: return
        // Taps are ignored while a listing is in flight, so rapid clicks cannot push two entries.
        if (current.isLoadingSubfolder) return

        _uiState.value = current.copy(isLoadingSubfolder = true)
        viewModelScope.launch {
            try {
                val subfolders = listChildren(folder.path)
                _browseStack.add(folder.path)
                // The new state is built from the snapshot taken before loading. selectedCount and
                // isRootSelected are recomputed from the selection set rather than copied.
                _uiState.value = current.copy(
                    folders = subfolders,
                    currentPath = folder.path,
                    isAtRoot = false,
                    selectedCount = _selectedPaths.size,
                    isLoadingSubfolder = false,
                    isRootSelected = _selectedPaths.contains(current.sourceRoot),
                )
            } catch (e: Exception) {
                Log.e(TAG, "Navigate into ${folder.path} failed: ${e.message}", e)
                // Keep current state, just stop loading
                _uiState.value = current.copy(isLoadingSubfolder = false)
            }
        }
    }

    /**
     * Does nothing at the root (one stack entry), outside Success, or while a listing is loading.
     */
    fun navigateUp() {
        if (_browseStack.size <= 1) return
        val current = _uiState.value as? ConnectWebDavUiState.Success ?: return
        if (current.isLoadingSubfolder) return

        // Determine the parent to actually load, but don't modify _browseStack yet
        val parentPath = if (_browseStack.size == 2) {
            _browseStack.first() // root URL
        } else {
            _browseStack[_browseStack.size - 2]
        }
        val willBeAtRoot = _browseStack.size == 2

        _uiState.value = current.copy(isLoadingSubfolder = true)
        viewModelScope.launch {
            try {
                val subfolders = listChildren(parentPath)
                // Only pop the stack after successful load
                _browseStack.removeLastOrNull()
                _uiState.value = current.copy(
                    folders = subfolders,
                    currentPath = parentPath,
                    isAtRoot = willBeAtRoot,
                    selectedCount = _selectedPaths.size,
                    isLoadingSubfolder = false,
                    isRootSelected = _selectedPaths.contains(current.sourceRoot),
                )
            } catch (e: Exception) {
                Log.e(TAG, "Navigate up failed: ${e.message}", e)
                // Stay on current folder — stack was never modified
                _uiState.value = current.copy(isLoadingSubfolder = false)
            }
        }
    }

    /**
     * Reloads the current path without touching the browse stack. Unlike navigation, a failure
     * here replaces the picker with an Error state.
     */
    fun retryCurrentPath() {
        val current = _uiState.value as? ConnectWebDavUiState.Success ?: return
        _uiState.value = current.copy(isLoadingSubfolder = true)
        viewModelScope.launch {
            try {
                val subfolders = listChildren(current.currentPath)
                _uiState.value = current.copy(
                    folders = subfolders,
                    isLoadingSubfolder = false,
                    isRootSelected = _selectedPaths.contains(current.sourceRoot),
                )
            } catch (e: Exception) {
                Log.e(TAG, "Retry failed for ${current.currentPath}: ${e.message}", e)
                _uiState.value = ConnectWebDavUiState.Error(buildErrorMessage(current.currentPath, e))
            }
        }
    }

    fun toggleFolderSelection(folder: WebDavFolder) {
        // The set is updated before the state check, so a toggle made outside Success still
        // changes what saveSelections will store.
        if (_selectedPaths.contains(folder.path)) {
            _selectedPaths.remove(folder.path)
        } else {
            _selectedPaths.add(folder.path)
        }
        val current = _uiState.value as? ConnectWebDavUiState.Success ?: return
        // Only the toggled row flips isSelected; hasSelectedDescendant is recomputed for every
        // visible row from the updated set.
        val updatedFolders = current.folders.map { f ->
            when (f.path) {
                folder.path -> f.copy(
                    isSelected = !f.isSelected,
                    hasSelectedDescendant = hasSelectedDescendantOf(f.path)
                )
                else -> f.copy(hasSelectedDescendant = hasSelectedDescendantOf(f.path))
            }
        }
        _uiState.value = current.copy(
            folders = updatedFolders,
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(current.sourceRoot),
        )
    }

    /**
     * The root is selected separately from the listed rows, so only the count and the root flag
     * change.
     */
    fun toggleRootSelection() {
        val current = _uiState.value as? ConnectWebDavUiState.Success ?: return
        val rootPath = current.sourceRoot
        if (_selectedPaths.contains(rootPath)) {
            _selectedPaths.remove(rootPath)
        } else {
            _selectedPaths.add(rootPath)
        }
        _uiState.value = current.copy(
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(rootPath),
        )
    }

    /**
     * Adds only the rows currently listed; selections deeper in the tree or elsewhere stay as they
     * are.
     */
    fun selectAllVisible() {
        val current = _uiState.value as? ConnectWebDavUiState.Success ?: return
        current.folders.forEach { folder ->
            _selectedPaths.add(folder.path)
        }
        val updatedFolders = current.folders.map { f ->
            f.copy(
                isSelected = true,
                hasSelectedDescendant = hasSelectedDescendantOf(f.path)
            )
        }
        _uiState.value = current.copy(
            folders = updatedFolders,
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(current.sourceRoot),
        )
    }

    /**
     * Removes only the listed rows. A row can still show hasSelectedDescendant when paths below it
     * remain selected.
     */
    fun unselectAllVisible() {
        val current = _uiState.value as? ConnectWebDavUiState.Success ?: return
        current.folders.forEach { folder ->
            _selectedPaths.remove(folder.path)
        }
        val updatedFolders = current.folders.map { f ->
            f.copy(
                isSelected = false,
                hasSelectedDescendant = hasSelectedDescendantOf(f.path)
            )
        }
        _uiState.value = current.copy(
            folders = updatedFolders,
            selectedCount = _selectedPaths.size,
            isRootSelected = _selectedPaths.contains(current.sourceRoot),
        )
    }

    /**
     * Saves the source and its folder choices on the IO dispatcher, then calls onComplete on the
     * main thread whether saving succeeded or failed. Any running sync is cancelled first.
     */
    fun saveSelections(onComplete: () -> Unit = {}) {
        syncManager.cancelSync()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val rawUrl = _fieldUrl.value
                val normalizedUrl = normalizeUrl(rawUrl)
                // This uses the same id rule as connect, so a source created here is found again
                // by the next connect to that host and port. Two URLs on one host and port share a
                // source id.
                val sourceId = _currentSourceInstanceId ?: webDavSourceId(normalizedUrl)

                // Reuse existing credential UUID when editing, otherwise create new one
                val existingSourceAtStart = mediaSourceRepository.getSourceById(sourceId)
                val credentialUuid = existingSourceAtStart?.credentialUuid ?: UUID.randomUUID().toString()

                // Invalidate auth cache so updated credentials are picked up
                webDavAuthInterceptor.invalidate(hostPortKeyOf(normalizedUrl))
                // Invalidate WebDAV client cache so new client with updated credentials is used
                webDavRepo.invalidateClientCache(existingSourceAtStart?.credentialUuid ?: credentialUuid)

                // If no folders selected, add root path automatically
                if (_selectedPaths.isEmpty()) {
                    _selectedPaths.add("$normalizedUrl/")
                }

                // Blank values are stored as null.
                val username = _currentUsername.ifBlank { null }
                val password = _currentPassword.ifBlank { null }
                credentialsManager.saveSmbCredentials(credentialUuid, username, password)

                // Create or update source instance
                val source = SourceInstance(
                    id = sourceId,
                    sourceType = SourceType.WEBDAV,
                    displayName = _fieldName.value.ifBlank { hostPortKeyOf(normalizedUrl) },
                    host = hostPortKeyOf(normalizedUrl),
                    rootPath = normalizedUrl,
                    credentialUuid = credentialUuid,
                    trustSelfSignedCerts = _fieldTrustSelfSigned.value,
                )
                mediaSourceRepository.addSourceInstance(source)

                // Reconcile synced folders
                val targetPaths = _selectedPaths.map { it.lowercase() }.toSet()
                val existingFolders = mediaSourceRepository.getFoldersForSource(sourceId).first()
                val existingPaths = existingFolders.map { it.pathLower }.toSet()

                // Remove folders no longer selected
                existingFolders.filter { it.pathLower !in targetPaths }.forEach { folder ->
                    mediaSourceRepository.deleteSyncedFolder(folder.id)
                }
                // Add newly selected folders
                _selectedPaths.forEach { path ->
                    val normalizedPath = path.trimEnd('/') + "/"
                    val pathLower = normalizedPath.lowercase()
                    if (pathLower !in existingPaths) {
                        val segment = normalizedPath.trimEnd('/').substringAfterLast('/')
                        val displayName = try { Uri.decode(segment).ifBlank { normalizedPath } } catch (_: Exception) { normalizedPath }
                        mediaSourceRepository.addSyncedFolder(
                            SyncedFolderV2(
                                sourceInstanceId = sourceId,
                                path = normalizedPath,
                                pathLower = pathLower,
                                displayName = displayName,
                                contentHint = ContentHint.MIXED,
                            )
                        )
                    }
                }

                // Mark sync pending and reset failed tracks
                userPreferencesRepository.setSyncPendingForSource(sourceId)
                // Both calls take only the source id, so they cover every folder of the source.
                mediaFileDao.resetFailedTrackProbeStateBySource(sourceId)

                // The message depends on whether an existing source was loaded into this view
                // model, not on whether the id already existed in the database.
                _toastEvent.tryEmit(
                    if (_currentSourceInstanceId != null) "Source updated" else "WebDAV source added"
                )
            } catch (e: Exception) {
                Log.e(TAG, "Failed to save WebDAV selections", e)
                _toastEvent.tryEmit("Failed to save WebDAV source")
            } finally {
                withContext(Dispatchers.Main) { onComplete() }
            }
        }
    }

    /**
     * Turns each listed entry into a row keyed by its href with exactly one trailing slash, so it
     * matches the keys in _selectedPaths. Selection flags are read from the set at listing time.
     * The call uses the credentials saved by connect and the current trust setting.
     */
    private suspend fun listChildren(url: String): List<WebDavFolder> {
        return webDavRepo.listSubfolders(url, _currentUsername, _currentPassword, _fieldTrustSelfSigned.value).map { entry ->
            val folderUrl = entry.href.trimEnd('/') + "/"
            WebDavFolder(
                name = entry.name,
                path = folderUrl,
                isSelected = _selectedPaths.contains(folderUrl),
                hasSelectedDescendant = hasSelectedDescendantOf(folderUrl)
            )
        }
    }

    private fun hasSelectedDescendantOf(folderPath: String): Boolean {
        val prefix = folderPath.trimEnd('/') + "/"
        return _selectedPaths.any { it != folderPath && it.startsWith(prefix) }
    }

    /**
     * New sources are keyed by host and port only, so the path part of the URL does not affect the
     * id.
     */
    private fun webDavSourceId(normalizedUrl: String): String {
        return "" + hostPortKeyOf(normalizedUrl)
    }

    private fun hostOf(url: String): String {
        return try {
            URI(url).host ?: url
        } catch (e: Exception) {
            url
        }
    }

    private fun hostPortKeyOf(url: String): String {
        return try {
            val uri = URI(url)
            val host = uri.host?.removeSurrounding("[", "]")?.lowercase() ?: return url
            val scheme = uri.scheme ?: "http"
            val port = if (uri.port > 0) uri.port else if (scheme == "https") 443 else 80
            "$host:$port"
        } catch (e: Exception) {
            url
        }
    }

    /**
     * Only the exception and its direct cause are checked for SSLHandshakeException; everything
     * else is matched on the message text. The first matching branch wins, and apart from the
     * certificate checks the matching is case-sensitive. Example: the message HTTP 401
     * Unauthorized gives the authentication text.
     */
    private fun buildErrorMessage(url: String, e: Exception): String {
        val rootCause = e as? SSLHandshakeException ?: e.cause as? SSLHandshakeException
        val message = e.message ?: ""
        return when {
            rootCause != null || message.contains("SSLHandshakeException", ignoreCase = true) ||
                message.contains("trust anchor", ignoreCase = true) ||
                message.contains("CertPathValidatorException", ignoreCase = true) ||
                message.contains("certificate verify failed", ignoreCase = true) ||
                message.contains("unable to find valid certification path", ignoreCase = true) ->
                "SSL certificate error. If this server uses a self-signed certificate, enable \"Trust self-signed certificate\" and try again."
            message.contains("401") || message.contains("Unauthorized") ->
                "Authentication failed. Check your username and password."
            message.contains("403") || message.contains("Forbidden") ->
                "Access denied. Check your credentials or server permissions."
            message.contains("ECONNREFUSED") ->
                "Connection refused. Make sure WebDAV is enabled on the server."
            message.contains("EHOSTUNREACH") || message.contains("No route to host") ->
                "Server unreachable. Check the URL and your network connection."
            message.contains("ETIMEDOUT") || message.contains("timeout") ->
                "Connection timed out. The server might be offline."
            else ->
                "Failed to connect to $url. Check the URL and try again."
        }
    }

    private fun normalizeUrl(url: String): String {
        val trimmed = url.trim()
        val withProtocol = if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            trimmed
        } else {
            "http://$trimmed"
        }
        return withProtocol.trimEnd('/')
    }
}

/**
 * File-private tag used by every log call in the view model.
 */
private val TAG = "ConnectWebDavVM"
