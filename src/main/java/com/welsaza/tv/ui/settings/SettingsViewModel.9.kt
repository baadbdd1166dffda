package com.welsaza.tv.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.AudioPassthroughMode
import com.welsaza.tv.data.AutoFrameRateMode
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.LibraryLayout
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.SyncManager
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// Settings setters that run on the view model scope,
// each writing a preference, a user setting or triggering a sync.
class SettingsViewModel @Inject constructor(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val userSessionRepository: UserSessionRepository,
    private val userSettingsDao: UserSettingsDao,
    private val syncManager: SyncManager
) : ViewModel() {

    fun setShowAlldebridInLibrary(show: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setShowAlldebridInLibrary(show)
        }
    }

    fun setShowGoogleDriveInLibrary(show: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setShowGoogleDriveInLibrary(show)
        }
    }

    fun setGroupMoviesInCollections(group: Boolean) {
        // The read and write run on IO instead of the scope's main dispatcher, and the work is
        // cancelled if the view model is cleared first.
        viewModelScope.launch(Dispatchers.IO) {
            // Takes one snapshot of the current user. With no signed-in user the coroutine returns
            // and nothing is written.
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            // A user with no stored row starts from UserSettings defaults, so the first change
            // creates the row.
            val currentSettings = userSettingsDao.getSettingsForUserOnce(userId) ?: UserSettings(userId)
            // Only this field and updatedAt change. Every other setting is carried over from the
            // row just read.
            val nextSettings = currentSettings.copy(
                groupMoviesInCollections = group,
                updatedAt = System.currentTimeMillis()
            )
            
            userSettingsDao.insert(nextSettings)
        }
    }

    fun resetMetadataOverrides() {
        viewModelScope.launch {
            // Passes a null sourceId with the full-sync and force flags set, unlike refreshSource,
            // which passes a single id and keeps the default flags.
            userPreferencesRepository.enqueueSync(sourceId = null, isFullSync = true, forceRefresh = true)
        }
    }

    fun refreshAllMetadata() {
        viewModelScope.launch {
            syncManager.refreshAllMetadata()
        }
    }

    fun refreshSource(sourceId: String) {
        viewModelScope.launch {
            userPreferencesRepository.enqueueSync(sourceId = sourceId)
        }
    }

    fun setLayoutViewType(viewType: LayoutViewType) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val currentSettings = userSettingsDao.getSettingsForUserOnce(userId) ?: UserSettings(userId)
            // Each LayoutViewType constant needs a LibraryLayout constant of the same name, or
            // valueOf throws IllegalArgumentException and nothing is saved.
            val nextSettings = currentSettings.copy(
                libraryLayout = LibraryLayout.valueOf(viewType.name),
                updatedAt = System.currentTimeMillis()
            )
            
            userSettingsDao.insert(nextSettings)
        }
    }

    fun setAudioPassthroughMode(mode: AudioPassthroughMode) {
        viewModelScope.launch {
            userPreferencesRepository.setAudioPassthroughMode(mode)
        }
    }

    fun setAutoFrameRateMode(mode: AutoFrameRateMode) {
        viewModelScope.launch {
            userPreferencesRepository.setAutoFrameRateMode(mode)
        }
    }
}
