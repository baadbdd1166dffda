/*
 * Runs the Dropbox connect screen. startPairing makes a random session id, publishes it with a
 * pairing URL in uiState, then polls the auth manager until a token arrives for that id.
 * connected() records the "dropbox:main" source as healthy, marks the state connected and emits
 * one navigateNext event. The polling job is kept so a call while it runs is ignored, and
 * onCleared cancels it.
 */
package com.welsaza.tv.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.source.dropbox.DropboxAuthManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.security.SecureRandom
import javax.inject.Inject
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class ConnectDropboxViewModel @Inject constructor(
    private val dropboxAuthManager: DropboxAuthManager,
    private val sourceInstanceDao: SourceInstanceDao
) : ViewModel() {

    /**
     * Changes go through update with copy, so each write keeps the fields it does not touch.
     */
    private val _uiState = MutableStateFlow(ConnectDropboxUiState())
    val uiState: StateFlow<ConnectDropboxUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit waits for collectors, and an event sent while nothing
     * collects is lost.
     */
    private val _navigateNext = MutableSharedFlow<Unit>()
    val navigateNext: SharedFlow<Unit> = _navigateNext.asSharedFlow()

    private var pollingJob: Job? = null

    fun startPairing() {
        // A running job keeps its first code, while a finished or cancelled one lets a new session
        // start.
        if (pollingJob?.isActive == true) return
        val code = generateSessionId()
        val url = "https://www.pairing-host.example/pair/dropbox?session_id=$code"
        // The state is set before the launch, so the code and URL show before the first poll
        // returns.
        _uiState.update { it.copy(pairingCode = code, pairingUrl = url, isLoading = false) }
        pollingJob = viewModelScope.launch {
            // Poll every 5 seconds until the web server has received a token for this session
            while (isActive) {
                if (dropboxAuthManager.pollWebServerForToken(code)) {
                    connected()
                    break
                }
                delay(5000L)
            }
        }
    }

    /**
     * Saves the Dropbox source once a token is stored, by the pairing's poll or by the browser
     * sign-in's redirect (MainViewModel.dropboxSignedIn, collected by the route), and moves on.
     */
    suspend fun connected() {
        val now = System.currentTimeMillis()
        // Checking first means a repeat connection only refreshes status and timestamp instead of
        // inserting a second "dropbox:main" row.
        val existing = sourceInstanceDao.getSourceById("dropbox:main")
        if (existing == null) {
            sourceInstanceDao.insert(
                SourceInstance(
                    id = "dropbox:main",
                    sourceType = SourceType.DROPBOX,
                    displayName = "Dropbox",
                    createdAt = now,
                    lastConnectionStatus = ConnectionStatus.HEALTHY
                )
            )
        } else {
            sourceInstanceDao.updateConnectionStatus(
                id = "dropbox:main",
                status = ConnectionStatus.HEALTHY,
                timestamp = now
            )
        }
        _uiState.update { it.copy(isLoading = false, isConnected = true) }
        // This runs after the state update, so the screen already reads connected when navigation
        // fires.
        _navigateNext.emit(Unit)
    }

    // Random 8-character alphanumeric pairing session id
    private fun generateSessionId(): String {
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // Each of the 8 positions picks from 62 characters, giving 62^8, about 2.2×10^14, possible
        // ids.
        val random = SecureRandom().asKotlinRandom()
        return (1..8).map { chars.random(random) }.joinToString("")
    }

    override fun onCleared() {
        super.onCleared()
        // The loop stops at its next suspension, such as the delay.
        pollingJob?.cancel()
    }
}
