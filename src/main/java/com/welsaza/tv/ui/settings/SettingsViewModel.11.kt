package com.welsaza.tv.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.SyncManager
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel @Inject constructor(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val userSessionRepository: UserSessionRepository,
    private val userSettingsDao: UserSettingsDao,
    private val syncManager: SyncManager
) : ViewModel() {

    /**
     * Emits null until the session emits, so null can mean "not loaded yet" as well as "no user".
     * The upstream stays active for 5 seconds after the last collector leaves.
     */
    val currentUser: StateFlow<User?> = userSessionRepository.currentUser
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun setPrioritizeLocalArtwork(prioritize: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // Without a signed-in user the choice is dropped and nothing is stored.
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val existing = userSettingsDao.getSettingsForUserOnce(userId)
            // A user with no settings row gets a default one. Only this field and the timestamp
            // differ from what was stored, and the whole row is written back.
            val updated = (existing ?: UserSettings(userId = userId)).copy(
                prioritizeLocalArtwork = prioritize,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(updated)
        }
    }

    fun setPreferredMetadataLanguage(language: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Read the stored value before saving the new one, so the comparison below sees the
            // old language rather than the one just written.
            val previous = userPreferencesRepository.getPreferredMetadataLanguage.first()

            userPreferencesRepository.setPreferredMetadataLanguage(language)

            if (previous != language) {
                // Refresh all metadata when the language actually changed.
                syncManager.refreshAllMetadata()
            }
        }
    }

    fun setPreferredSubtitleLanguage(language: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val existing = userSettingsDao.getSettingsForUserOnce(userId)
            val updated = (existing ?: UserSettings(userId = userId)).copy(
                preferredSubtitleLanguage = language,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(updated)
        }
    }

    fun setPreferredAudioLanguage(language: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val existing = userSettingsDao.getSettingsForUserOnce(userId)
            val updated = (existing ?: UserSettings(userId = userId)).copy(
                preferredAudioLanguage = language,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(updated)
        }
    }
    fun setSubtitlesEnabledByDefault(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val userId = userSessionRepository.currentUser.first()?.id ?: return@launch
            val existing = userSettingsDao.getSettingsForUserOnce(userId)
            val updated = (existing ?: UserSettings(userId = userId)).copy(
                subtitlesEnabledByDefault = enabled,
                updatedAt = System.currentTimeMillis()
            )
            userSettingsDao.insert(updated)
        }
    }
    /**
     * Returns an empty string when the input cannot be parsed, so callers always get text to show.
     */
    fun formatExpirationDate(expiration: String): String {
        return try {
            // The trailing Z is matched as a literal character, so the parsed time is read in the
            // device's default time zone.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            val outputFormat = SimpleDateFormat("MM-dd-yy", Locale.getDefault())
            val date = inputFormat.parse(expiration)
            date?.let { outputFormat.format(it) } ?: ""
        } catch (e: Exception) {
            ""
        }
    }

}
