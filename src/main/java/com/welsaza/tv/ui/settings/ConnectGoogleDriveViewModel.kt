/*
 * Runs a TV pairing flow for Google Drive: a random session id is turned into a QR pairing URL,
 * exposed through a state flow, and the pairing API is polled for that session while the QR state
 * is showing, with a five-second wait between requests. A complete success reply stores the
 * returned credentials, creates the Drive media source unless the screen was opened for
 * re-authentication, marks that source for sync and switches the state to Success. An expired
 * session or twelve back-to-back request failures switch it to Error instead. restart() acts only
 * from a non-QR state, issuing a fresh session and a new polling loop.
 */
package com.welsaza.tv.ui.settings

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.ApiService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.security.SecureRandom
import javax.inject.Inject
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private const val TAG = "ConnectGoogleDriveVM"

@HiltViewModel
class ConnectGoogleDriveViewModel @Inject constructor(
    private val apiService: ApiService,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaSourceRepository: MediaSourceRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    
    /**
     * A missing "reauth" argument counts as an initial add, so a successful pairing then also
     * creates the Drive source.
     */
    private val isReauth: Boolean = savedStateHandle.get<Boolean>("reauth") ?: false

    /**
     * Declared before the state flow because that initializer reads it; restart() reassigns it,
     * and the polling loop reads the current value on every request.
     */
    private var sessionId: String = generateSessionId()

    private val _uiState = MutableStateFlow<ConnectGoogleDriveUiState>(
        ConnectGoogleDriveUiState.ShowQrCode(
            pairingUrl = "https://www.tvapp.example/pair/google-drive?session_id=$sessionId",
            sessionId = sessionId
        )
    )
    val uiState: StateFlow<ConnectGoogleDriveUiState> = _uiState

    init {
        // The loop runs in viewModelScope, so it is cancelled when the view model is cleared.
        startPolling()
    }

    fun restart() {
        // While the QR state holds, a loop is already polling, so returning here avoids a second
        // concurrent loop on the same state.
        when (_uiState.value) {
            is ConnectGoogleDriveUiState.ShowQrCode -> return
            else -> Unit
        }
        // A new session: the pairing service answers an expired one as expired for good.
        sessionId = generateSessionId()
        _uiState.value = ConnectGoogleDriveUiState.ShowQrCode(
            pairingUrl = "https://www.tvapp.example/pair/google-drive?session_id=$sessionId",
            sessionId = sessionId
        )
        // Must follow the state change above, otherwise the new loop's condition fails at once and
        // it exits without polling.
        startPolling()
    }

    private fun startPolling() {
        viewModelScope.launch {
            Log.d(TAG, "Starting Google Drive polling for session: $sessionId")

            // Counts only consecutive exceptions; any response that arrives resets it to zero.
            var consecutiveFailures = 0
            // Checked before every request, so any move away from the QR state ends this loop.
            while (_uiState.value is ConnectGoogleDriveUiState.ShowQrCode) {
                var shouldStop = false
                try {
                    val response = apiService.checkGoogleDriveStatus(sessionId)
                    consecutiveFailures = 0

                    // Status is matched case-insensitively, so "SUCCESS" or "Expired" take the
                    // same branches.
                    when (response.status.lowercase()) {
                        "pending" -> {
                            // Keep polling; the QR/pending UI is already shown.
                        }
                        "success" -> {
                            val accessToken = response.accessToken
                            val refreshToken = response.refreshToken
                            val clientId = response.clientId
                            val clientSecret = response.clientSecret

                            // Only treat 'success' as final if all critical tokens look present.
                            if (accessToken.isNullOrBlank() || refreshToken.isNullOrBlank() ||
                                clientId.isNullOrBlank() || clientSecret.isNullOrBlank()
                            ) {
                                Log.w(TAG, "Success response missing fields; continuing to poll")
                                delay(5000)
                                // continue skips the delay at the loop's end, so this branch waits
                                // on its own to keep the five-second spacing.
                                continue
                            } else {
                                // Expiry is stored as now plus 3,600,000 ms; for example, a save
                                // at 1,000,000 ms stores 3,601,000 ms.
                                userPreferencesRepository.saveGoogleDriveCredentials(
                                    accessToken = accessToken,
                                    refreshToken = refreshToken,
                                    clientId = clientId,
                                    clientSecret = clientSecret,
                                    accessTokenExpiresAt = System.currentTimeMillis() + 3600_000L // assume ~1 hour
                                )

                                // If this is a re-authentication, credentials are saved; the source already exists.
                                // If this is initial adding, create the Google Drive MediaSource entity now.
                                if (!isReauth) {
                                    mediaSourceRepository.createGoogleDriveSource()
                                }

                                // Runs for both initial adds and re-authentication.
                                userPreferencesRepository.setSyncPendingForSource("googledrive")

                                _uiState.value = ConnectGoogleDriveUiState.Success
                                // Set instead of breaking here so the loop exits through the
                                // shared check before the trailing delay.
                                shouldStop = true
                            }
                        }
                        "expired" -> {
                            _uiState.value = ConnectGoogleDriveUiState.Error("Session expired. Please try again.")
                            shouldStop = true
                        }
                        else -> {
                            // Unknown status: keep polling.
                            Log.w(TAG, "Unknown status '${response.status}' for session $sessionId")
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions from saving credentials or creating the source land here as well,
                    // count as failures, and polling continues.
                    consecutiveFailures++
                    Log.e(TAG, "Error polling status for session: $sessionId (failure #$consecutiveFailures)", e)

                    // Surface a clear error if we can't reach the pairing API (instead of spinning forever).
                    if (consecutiveFailures >= 12) {
                        // With five-second waits between attempts, twelve straight failures
                        // surface after roughly a minute plus request time.
                        _uiState.value = ConnectGoogleDriveUiState.Error("Unable to reach pairing service. Please try again.")
                        shouldStop = true
                    }
                }

                if (shouldStop) break
                delay(5000)
            }
            Log.d(TAG, "Stopping Google Drive polling for session: $sessionId")
        }
    }

    private fun generateSessionId(): String {
        // 26 + 26 + 10 gives a 62-character pool; eight draws allow 62^8, about 2.2 × 10^14, ids.
        val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // The session id grants access to the paired credentials, so use a secure source.
        val random = SecureRandom().asKotlinRandom()
        // Each position is drawn independently, so characters may repeat.
        return (1..8)
            .map { charPool.random(random) }
            .joinToString("")
    }

}
