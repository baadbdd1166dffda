package com.welsaza.tv.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.data.sync.cancelTraktPeriodicHistorySync
import com.welsaza.tv.source.smb.CredentialsManager
import com.welsaza.tv.source.smb.SmbRepo
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.net.URI

class SettingsViewModel(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaSourceRepository: MediaSourceRepository,
    private val credentialsManager: CredentialsManager,
    private val syncManager: SyncManager,
    private val webDavAuthInterceptor: WebDavAuthInterceptor,
    private val smbRepo: SmbRepo,
    private val workManager: WorkManager,
) : ViewModel() {

    private val _premiumizeHealthStatus = MutableStateFlow<PremiumizeHealthStatus>(PremiumizeHealthStatus.NotConnected)
    private val _googleDriveHealthStatus = MutableStateFlow<GoogleDriveHealthStatus>(GoogleDriveHealthStatus.NotConnected)
    suspend fun disconnectPremiumize(wipeItems: Boolean) {
        // The order matches local sources: remove the instance, reset the stored state, optionally
        // wipe, then clean up.
        mediaSourceRepository.deleteSourceInstance("premiumize")
        userPreferencesRepository.clearPremiumizeData()
        _premiumizeHealthStatus.value = PremiumizeHealthStatus.NotConnected
        if (wipeItems) wipeOrphansNow()
        syncManager.cleanupLibrary()
    }

    suspend fun disconnectGoogleDrive(wipeItems: Boolean = false) {
        mediaSourceRepository.deleteSourceInstance("googledrive")
        userPreferencesRepository.clearGoogleDriveData()
        _googleDriveHealthStatus.value = GoogleDriveHealthStatus.NotConnected
        if (wipeItems) wipeOrphansNow()
        syncManager.cleanupLibrary()
    }

    suspend fun disconnectTrakt() {
        cancelTraktPeriodicHistorySync(workManager)
        userPreferencesRepository.clearTraktSession()
    }

    fun deleteLocalNetworkSource(source: SourceInstance, wipeItems: Boolean = false) {
        // The caller returns at once. The work runs in viewModelScope on IO and stops if the
        // ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            // The source row is deleted first, so the optional wipe and the library cleanup below
            // run after it is gone.
            mediaSourceRepository.deleteSourceInstance(source.id)
            // This runs for any source type that has a credential UUID, WebDAV included. Sources
            // without one skip it.
            source.credentialUuid?.let { credentialsManager.deleteSmbCredentials(it) }
            // Drop any cached auth state for this source
            if (source.sourceType == SourceType.SMB)
                smbRepo.invalidateAuthCache(source.id)
            if (source.sourceType == SourceType.WEBDAV) {
                // WebDAV auth is invalidated by host:port from the root path, falling back to the bare host.
                (source.rootPath?.let { hostPortOf(it) } ?: source.host)?.let { webDavAuthInterceptor.invalidate(it) }
            }
            if (wipeItems) wipeOrphansNow()
            syncManager.cleanupLibrary()
        }
    }

    // Extracts "host:port" from a URL, using the scheme's default port when none is given.
    private fun hostPortOf(url: String): String? = try {
        val u = URI(url)
        val host = u.host ?: return null
        val scheme = u.scheme ?: "http"
        // URI reports -1 when no port is given. Any scheme other than https, including a missing
        // one, defaults to 80.
        val port = if (u.port > 0) u.port else if (scheme == "https") 443 else 80
        "$host:$port"
    } catch (_: Exception) { null }

    fun deleteLocalStorageSource(source: SourceInstance, wipeItems: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            mediaSourceRepository.deleteSourceInstance(source.id)
            if (wipeItems) wipeOrphansNow()
            syncManager.cleanupLibrary()
        }
    }

    fun setShowDropboxInLibrary(show: Boolean) {
        viewModelScope.launch { userPreferencesRepository.setShowDropboxInLibrary(show) }
    }

    fun setShowRealdebridInLibrary(show: Boolean) {
        viewModelScope.launch { userPreferencesRepository.setShowRealdebridInLibrary(show) }
    }

    fun setShowTorboxInLibrary(show: Boolean) {
        viewModelScope.launch { userPreferencesRepository.setShowTorboxInLibrary(show) }
    }

}
