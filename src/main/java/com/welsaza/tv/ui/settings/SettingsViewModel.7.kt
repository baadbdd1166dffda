package com.welsaza.tv.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.source.dropbox.DropboxAuthManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val authManager: DropboxAuthManager,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaSourceRepository: MediaSourceRepository,
    private val mediaItemDao: MediaItemDao,
    private val syncManager: SyncManager
) : ViewModel() {
    /**
     * Every status starts as Checking until something sets it; the disconnect methods set
     * NotConnected.
     */
    private val _dropboxHealthStatus = MutableStateFlow<DropboxHealthStatus>(DropboxHealthStatus.Checking)
    private val _torboxHealthStatus = MutableStateFlow<TorboxHealthStatus>(TorboxHealthStatus.Checking)
    private val _alldebridHealthStatus = MutableStateFlow<AlldebridHealthStatus>(AlldebridHealthStatus.Checking)

    // Deletes orphaned library items, then orphaned shows, right away.
    private suspend fun wipeOrphansNow() {
        mediaItemDao.deleteOrphanedItems()
        mediaItemDao.deleteOrphanedShows()
    }

    fun setSourceEnabled(sourceId: String, enabled: Boolean) {
        // Fire-and-forget: the write is cancelled if the ViewModel is cleared before it finishes.
        viewModelScope.launch {
            mediaSourceRepository.setSourceEnabled(sourceId, enabled)
        }
    }

    fun setSourceSavedLinksEnabled(sourceId: String, enabled: Boolean) {
        viewModelScope.launch {
            mediaSourceRepository.setIncludeSavedLinks(sourceId, enabled)

            // Queue a sync for this source so the change is picked up
            userPreferencesRepository.enqueueSync(sourceId, true)
        }
    }

    suspend fun disconnectDropbox(deleteLocalData: Boolean, wipeItems: Boolean = false) {
        // wipeItems has no effect unless deleteLocalData is true; otherwise the source and its
        // items stay and only the session ends.
        if (deleteLocalData) {
            mediaSourceRepository.deleteSourceInstance("dropbox:main")
            // Runs after the source instance is deleted so that items it alone held count as
            // orphans.
            if (wipeItems) wipeOrphansNow()
            syncManager.cleanupLibrary()
        }
        authManager.signOut()
        userPreferencesRepository.setIsDropboxConnected(false)
        // Reset the health status so the UI no longer shows Dropbox as connected.
        _dropboxHealthStatus.value = DropboxHealthStatus.NotConnected
    }

    /**
     * These methods suspend, so the caller chooses the scope and waits for the whole sequence.
     */
    suspend fun disconnectRealdebrid(wipeItems: Boolean = false) {
        mediaSourceRepository.deleteSourceInstance("realdebrid")

        // Clear Realdebrid data
        userPreferencesRepository.clearRealdebridData()

        // Wipe orphaned DB items if requested
        if (wipeItems) wipeOrphansNow()

        // Clean up library
        syncManager.cleanupLibrary()
    }

    suspend fun disconnectTorbox(wipeItems: Boolean = false) {
        // 1. Delete the source instance
        mediaSourceRepository.deleteSourceInstance("torbox")
        // 2. Clear stored Torbox data
        userPreferencesRepository.clearTorboxData()
        // 3. Explicitly update UI state
        _torboxHealthStatus.value = TorboxHealthStatus.NotConnected

        // 4. Wipe orphaned DB items if requested
        if (wipeItems) wipeOrphansNow()

        // Clean up library
        syncManager.cleanupLibrary()
    }

    suspend fun disconnectAlldebrid(wipeItems: Boolean = false) {
        // 1. Delete the source instance
        mediaSourceRepository.deleteSourceInstance("alldebrid")
        // 2. Clear stored Alldebrid data
        userPreferencesRepository.clearAlldebridData()
        // 3. Explicitly update UI state
        _alldebridHealthStatus.value = AlldebridHealthStatus.NotConnected

        // 4. Wipe orphaned DB items if requested
        if (wipeItems) wipeOrphansNow()

        // Clean up library
        syncManager.cleanupLibrary()
    }

}
