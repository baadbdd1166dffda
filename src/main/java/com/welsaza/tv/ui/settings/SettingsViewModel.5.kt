package com.welsaza.tv.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.scheduleTraktPeriodicHistorySync
import com.welsaza.tv.source.dropbox.DropboxAuthManager
import com.welsaza.tv.source.realdebrid.RealdebridRepo
import com.welsaza.tv.source.torbox.TorboxRepo
import com.welsaza.tv.source.trakt.TraktRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val authManager: DropboxAuthManager,
    private val realdebridRepo: RealdebridRepo,
    private val torboxRepo: TorboxRepo,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaSourceRepository: MediaSourceRepository,
    private val userSessionRepository: UserSessionRepository,
    private val traktRepository: TraktRepository,
    private val workManager: WorkManager,
) : ViewModel() {

    private val _uiState: MutableStateFlow<SettingsUiState>
    private val _dropboxHealthStatus: MutableStateFlow<DropboxHealthStatus>
    private val _torboxHealthStatus: MutableStateFlow<TorboxHealthStatus>

    private fun ensureTraktPeriodicSync() {
        viewModelScope.launch {
            // Scheduling needs both a Trakt connection and a signed-in user; if either is missing,
            // nothing is scheduled.
            if (!userPreferencesRepository.isTraktConnected().first()) return@launch
            val userId = userSessionRepository.currentUser.value?.id ?: return@launch
            scheduleTraktPeriodicHistorySync(workManager, userId)
        }
    }

    /**
     * If Trakt is connected, runs the repository's health check when it is stale and logs the result.
     */
    fun checkTraktHealth() {
        viewModelScope.launch {
            if (!userPreferencesRepository.isTraktConnected().first()) return@launch
            val result = traktRepository.checkHealthIfStale()
            android.util.Log.i("SettingsViewModel", "Trakt health check result: $result")
        }
    }

    fun setTraktScrobbleAllUsers(enabled: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.setTraktScrobbleAllUsers(enabled)
        }
    }

    private fun checkAuthStatus() {
        _uiState.update { it.copy(authManager.isAuthenticated()) }
    }

    /**
     * Check the health of the Dropbox connection.
     */
    fun checkDropboxHealth() {
        viewModelScope.launch {
            // Not connected returns before the source status is written, so a disconnected source
            // keeps its last recorded status.
            if (!isDropboxConnected.value) {
                _dropboxHealthStatus.value = DropboxHealthStatus.NotConnected
                return@launch
            }

            // Checking is set before the suspending call so the screen can show progress while it
            // runs.
            _dropboxHealthStatus.value = DropboxHealthStatus.Checking

            val isHealthy = authManager.isConnectionHealthy()

            _dropboxHealthStatus.value = if (isHealthy) {
                DropboxHealthStatus.Connected
            } else {
                DropboxHealthStatus.Expired
            }

            // Sync status to the MediaSource entity
            val status = if (isHealthy) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            // The timestamp marks when this check ran, for both healthy and failed results.
            mediaSourceRepository.updateSourceConnectionStatus(
                "dropbox:main",
                status,
                System.currentTimeMillis()
            )
        }
    }

    private fun fetchRealdebridUser() {
        viewModelScope.launch {
            val user = realdebridRepo.getUser()
            if (user != null) {
                // Build the account type label from the premium days and the account type
                val expirationMessage = if (user.premium > 0) {
                    // Any type other than "premium" gets its first letter uppercased, so "free"
                    // becomes "Free account"; a zero or negative premium count always yields
                    // "Expired" whatever the type.
                    if (user.type.equals("premium", ignoreCase = true)) {
                        "Premium account"
                    } else {
                        "${user.type.replaceFirstChar { it.uppercaseChar() }} account"
                    }
                } else {
                    "Expired"
                }
                userPreferencesRepository.setRealdebridUserType(expirationMessage)
                userPreferencesRepository.setRealdebridUserExpiration(user.expiration)
            }

            // The status is recorded even when no user came back, as FAILED, while the stored type
            // and expiration keep their previous values.
            val status = if (user != null) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            mediaSourceRepository.updateSourceConnectionStatus(
                "realdebrid",
                status,
                System.currentTimeMillis()
            )
        }
    }

    private fun fetchTorboxUser() {
        viewModelScope.launch {
            // A missing user returns before anything is written, so the stored plan, expiration
            // and source status all stay as they were.
            val user = torboxRepo.getUser() ?: return@launch
            userPreferencesRepository.setTorboxUserPlan("${torboxRepo.getPlanName(user.plan)} account")
            // A null expiry leaves the stored expiration untouched rather than clearing it.
            user.premiumExpiresAt?.let { userPreferencesRepository.setTorboxUserExpiration(it) }
        }
    }

    /**
     * Check the health of the TorBox connection using the user endpoint.
     */
    fun checkTorboxHealth() {
        viewModelScope.launch {
            if (!isTorboxConnected.value) {
                _torboxHealthStatus.value = TorboxHealthStatus.NotConnected
                return@launch
            }

            _torboxHealthStatus.value = TorboxHealthStatus.Checking

            val user = torboxRepo.getUser()
            _torboxHealthStatus.value = if (user != null) {
                TorboxHealthStatus.Connected
            } else {
                TorboxHealthStatus.Expired
            }

            val status = if (user != null) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            mediaSourceRepository.updateSourceConnectionStatus(
                "torbox",
                status,
                System.currentTimeMillis()
            )
        }
    }
}
