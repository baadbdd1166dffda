package com.welsaza.tv.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * User settings are written on the IO dispatcher because they go straight to the DAOs.
 */
class SettingsViewModel(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val userSessionRepository: UserSessionRepository,
    private val mediaItemDao: MediaItemDao,
    private val userSettingsDao: UserSettingsDao
) : ViewModel() {

    val currentUser: StateFlow<User?> = userSessionRepository.currentUser

    fun setDisplayPlayerStats(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // Reads the current user once; with no signed-in user nothing is written.
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            // Starts from the stored row, or a default one if none exists, and changes only one
            // field, so the user's other settings are kept.
            val settings = (userSettingsDao.getSettingsForUserOnce(userId)
                ?: UserSettings(userId = userId)).copy(
                displayPlayerStats = enabled,
                lastUpdated = System.currentTimeMillis()
            )
            userSettingsDao.insert(settings)
        }
    }

    fun setAutoSkipSegments(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val settings = (userSettingsDao.getSettingsForUserOnce(userId)
                ?: UserSettings(userId = userId)).copy(
                autoSkipSegments = enabled,
                lastUpdated = System.currentTimeMillis()
            )
            userSettingsDao.insert(settings)
        }
    }

    fun setAutoPlayNext(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val settings = (userSettingsDao.getSettingsForUserOnce(userId)
                ?: UserSettings(userId = userId)).copy(
                autoPlayNext = enabled,
                lastUpdated = System.currentTimeMillis()
            )
            userSettingsDao.insert(settings)
        }
    }

    /**
     * Unlike the per-user settings above, this and the following setters skip the user lookup and
     * write even when no user is signed in.
     */
    fun setDisableDolbyVisionProfile7(disabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setDisableDolbyVisionProfile7(disabled)
        }
    }

    fun setHideAdditionalDetailsData(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setHideAdditionalDetailsData(enabled)
        }
    }

    fun setAutoRefreshLibrary(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setAutoRefreshLibrary(enabled)
        }
    }

    fun setKeepUnavailableItems(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setKeepUnavailableItems(enabled)
        }
    }

    fun deleteItems(ids: Collection<Long>) {
        // An empty selection returns before any coroutine or database work starts.
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            mediaItemDao.deleteByIds(ids.toList())
            // Runs after the item delete so that shows left with no items by this batch are
            // removed too.
            mediaItemDao.deleteOrphanedShows()
        }
    }
}
