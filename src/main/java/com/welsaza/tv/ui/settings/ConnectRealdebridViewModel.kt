/*
 * Pairs a Real-Debrid account in one of two ways: a QR code whose URL carries a random session id
 * that a coroutine then polls for, or a manually typed API key that is checked against the
 * Real-Debrid user endpoint. Both paths write credentials through UserPreferencesRepository, flag
 * "realdebrid" for sync and end in Success. The polling loop runs only while the UI state is
 * ShowQrCode, so any change of state also stops it. The saved-state "reauth" flag decides whether
 * a new media source is created or only the account details are refreshed.
 */
package com.welsaza.tv.ui.settings

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.ApiService
import com.welsaza.tv.source.realdebrid.RealdebridRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import java.security.SecureRandom
import javax.inject.Inject
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ConnectRealdebridViewModel @Inject constructor(
    private val apiService: ApiService,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaSourceRepository: MediaSourceRepository,
    private val realdebridRepo: RealdebridRepo,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /** When true, credentials are updated but no new MediaSource is created. */
    private val isReauth: Boolean = savedStateHandle["reauth"] ?: false

    /**
     * Loading is replaced in init before the constructor returns, so no collector ever sees it.
     */
    private val _uiState = MutableStateFlow<ConnectRealdebridUiState>(ConnectRealdebridUiState.Loading)
    val uiState: StateFlow<ConnectRealdebridUiState> = _uiState

    /**
     * Fixed for the ViewModel's lifetime, so returning to the QR screen shows the same pairing URL
     * and polls the same session.
     */
    private val sessionId: String = generateSessionId()

    /**
     * Kept so startPolling can tell whether a loop is already running and avoid starting a second
     * one.
     */
    private var pollingJob: Job? = null

    init {
        val connectUrl = "https://www.welsaza.tv/pair/realdebrid?session_id=$sessionId"
        _uiState.value = ConnectRealdebridUiState.ShowQrCode(connectUrl)
        // The state must already be ShowQrCode here, because the loop checks it before its first
        // request and would exit at once otherwise.
        startPolling()
    }

    /** Switch to the manual API key entry form. */
    fun showManualEntry() {
        // This makes the polling loop's condition false, so it stops at its next check. A status
        // request already in flight can still return "success" and set Success.
        _uiState.value = ConnectRealdebridUiState.ManualApiKey()
    }

    /** Return to the QR code / polling flow. */
    fun showQrCode() {
        val connectUrl = "https://www.welsaza.tv/pair/realdebrid?session_id=$sessionId"
        _uiState.value = ConnectRealdebridUiState.ShowQrCode(connectUrl)
        // If the earlier loop is still waiting in its delay, startPolling returns early and that
        // loop carries on, because the state is ShowQrCode again.
        startPolling()
    }

    /**
     * Save [apiKey], validate it by fetching the Real-Debrid user, and clear it again
     * if validation fails.
     */
    fun submitApiKey(apiKey: String) {
        val trimmed = apiKey.trim()
        // Blank input is ignored and the state is left unchanged.
        if (trimmed.isBlank()) return

        // Setting isSubmitting marks a request as in progress until Success or an error replaces
        // this state.
        _uiState.value = ConnectRealdebridUiState.ManualApiKey(apiKey = trimmed, isSubmitting = true)

        viewModelScope.launch {
            try {
                // Persist first so RealdebridRepo picks up the new key
                userPreferencesRepository.saveRealDebridApiKey(trimmed)

                val user = realdebridRepo.getUser()

                if (user == null) {
                    // Invalid key — clear it and show an error
                    userPreferencesRepository.clearRealdebridData()
                    _uiState.value = ConnectRealdebridUiState.ManualApiKey(
                        apiKey = trimmed,
                        error = "Invalid API key. Get yours at real-debrid.com/apitoken."
                    )
                    return@launch
                }

                Log.i("ConnectRealdebridVM", "Real-Debrid API key validated successfully (reauth=$isReauth)")

                // For example, premium > 0 with type "premium" gives "Premium account", type
                // "free" gives "Free account", and premium 0 gives "Expired" whatever the type.
                val userType = if (user.premium > 0) {
                    if (user.type.equals("premium", ignoreCase = true)) "Premium account"
                    else "${user.type.replaceFirstChar { it.uppercaseChar() }} account"
                } else "Expired"

                if (!isReauth) {
                    // On re-auth the existing source is kept and only the account details below
                    // are updated.
                    mediaSourceRepository.createRealDebridSource()
                }
                userPreferencesRepository.setRealdebridUserType(userType)
                userPreferencesRepository.setRealdebridUserExpiration(user.expiration)
                userPreferencesRepository.setSyncPendingForSource("realdebrid")

                _uiState.value = ConnectRealdebridUiState.Success

            } catch (e: Exception) {
                Log.e("ConnectRealdebridVM", "Failed to validate Real-Debrid API key", e)
                // Any exception clears the stored data and returns to the form. That includes one
                // thrown after validation, such as from createRealDebridSource.
                userPreferencesRepository.clearRealdebridData()
                _uiState.value = ConnectRealdebridUiState.ManualApiKey(
                    apiKey = trimmed,
                    error = "Failed to connect: ${e.message ?: "Unknown error"}"
                )
            }
        }
    }

    private fun startPolling() {
        // Stops a second polling loop from running beside a live one on the same session.
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            Log.d("ConnectRealdebridVM", "Starting Real-Debrid polling for session: $sessionId")

            // After 12 consecutive polling failures (~1 min) show an error instead of
            // silently spinning forever.
            val maxConsecutiveFailures = 12
            var consecutiveFailures = 0

            while (_uiState.value is ConnectRealdebridUiState.ShowQrCode) {
                try {
                    Log.d("ConnectRealdebridVM", "Polling Real-Debrid status for session: $sessionId")
                    val response = apiService.checkRealdebridStatus(sessionId)
                    // Reset after every response that arrives, so only an unbroken run of failures
                    // counts toward the limit.
                    consecutiveFailures = 0
                    Log.d("ConnectRealdebridVM", "Raw response: $response")

                    when (response.status.lowercase()) {
                        "success" -> {
                            Log.i("ConnectRealdebridVM", "Real-Debrid connection successful for session: $sessionId (reauth=$isReauth)")
                            Log.d("ConnectRealdebridVM", "Response — apiKey present: ${response.apiKey != null}, refreshToken present: ${response.refreshToken != null}, clientId: ${response.clientId}, clientSecret present: ${response.clientSecret != null}, expiresIn: ${response.expiresIn}")

                            val apiKey = response.apiKey
                            if (apiKey.isNullOrBlank()) {
                                Log.w("ConnectRealdebridVM", "Real-Debrid success response missing apiKey; continuing to poll")
                                // continue skips the delay at the bottom of the loop, so this
                                // delay keeps the 5-second poll interval.
                                delay(5000)
                                continue
                            } else {
                                // Unlike the manual path, this stores the refresh token and client
                                // id/secret that came with the response, not just the key.
                                userPreferencesRepository.saveRealDebridCredentials(
                                    apiKey = apiKey,
                                    refreshToken = response.refreshToken,
                                    clientId = response.clientId,
                                    clientSecret = response.clientSecret
                                )

                                // If getUser returns null, the type and expiration are left as
                                // they were, but the flow still reaches Success.
                                if (isReauth) {
                                    // Re-auth: just save the key and update user info, no new source
                                    val user = realdebridRepo.getUser()
                                    if (user != null) {
                                        val userType = if (user.premium > 0) {
                                            if (user.type.equals("premium", ignoreCase = true)) "Premium account"
                                            else "${user.type.replaceFirstChar { it.uppercaseChar() }} account"
                                        } else "Expired"
                                        userPreferencesRepository.setRealdebridUserType(userType)
                                        userPreferencesRepository.setRealdebridUserExpiration(user.expiration)
                                    }
                                } else {
                                    // A new connection creates the source here but does not set
                                    // the user type or expiration, unlike the manual path.
                                    mediaSourceRepository.createRealDebridSource()
                                }

                                userPreferencesRepository.setSyncPendingForSource("realdebrid")

                                _uiState.value = ConnectRealdebridUiState.Success
                                break
                            }
                        }
                        "expired", "failed_public_client" -> {
                            Log.w("ConnectRealdebridVM", "Real-Debrid session expired or failed: $sessionId (status=${response.status})")
                            // Both terminal statuses show the same message and end the loop, so
                            // the user must go through the flow again.
                            _uiState.value = ConnectRealdebridUiState.Error("Session expired. Please try again.")
                            break
                        }
                        "pending" -> {
                            Log.d("ConnectRealdebridVM", "Real-Debrid connection still pending for session: $sessionId")
                        }
                        else -> {
                            // Unknown statuses are handled like "pending": polling goes on.
                            Log.w("ConnectRealdebridVM", "Real-Debrid unknown status '${response.status}' for session: $sessionId")
                        }
                    }
                } catch (e: Exception) {
                    consecutiveFailures++
                    Log.e("ConnectRealdebridVM", "Error polling Real-Debrid status for session: $sessionId (failure #$consecutiveFailures)", e)
                    // With the 5-second delay, 12 failures in a row add up to about 60 seconds
                    // plus the time the requests take.
                    if (consecutiveFailures >= maxConsecutiveFailures) {
                        _uiState.value = ConnectRealdebridUiState.Error("Unable to reach pairing service. Please try again.")
                        break
                    }
                }

                delay(5000)
            }
            Log.d("ConnectRealdebridVM", "Stopping Real-Debrid polling for session: $sessionId")
        }
    }

    private fun generateSessionId(): String {
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val random = SecureRandom().asKotlinRandom()
        // 62 possible characters in each of 8 positions gives 62^8 ≈ 2.2 × 10^14 ids, drawn from
        // SecureRandom.
        return (1..8).map { chars.random(random) }.joinToString("")
    }
}
