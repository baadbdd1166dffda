package com.welsaza.tv.ui.settings

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.ApiService
import com.welsaza.tv.source.alldebrid.AlldebridRepo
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
class ConnectAlldebridViewModel @Inject constructor(
    private val apiService: ApiService,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaSourceRepository: MediaSourceRepository,
    private val alldebridRepo: AlldebridRepo,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * On reauth the existing AllDebrid media source is kept; no new one is
     * created.
     */
    private val isReauth: Boolean = savedStateHandle.get<Boolean>("reauth") ?: false

    private val _uiState = MutableStateFlow<ConnectAlldebridUiState>(ConnectAlldebridUiState.Loading)
    val uiState: StateFlow<ConnectAlldebridUiState> = _uiState

    /**
     * Fixed for the ViewModel's lifetime. Returning to the QR screen through showQrCode polls the
     * same session again.
     */
    private val sessionId: String = generateSessionId()

    private var pollingJob: Job? = null

    init {
        // The QR code points to the website's pairing page for this session
        val pairWebUrl = "https://www.pairing-portal.example/pair/alldebrid?session_id=$sessionId"
        // The state must be ShowQrCode before startPolling runs, because the polling loop only
        // continues while the state is ShowQrCode. Otherwise the loop would exit before its first
        // request.
        _uiState.value = ConnectAlldebridUiState.ShowQrCode(pairWebUrl)
        startPolling()
    }

    /**
     * Swap the connect screen into the manual API-key state with a fresh,
     * empty entry.
     */
    fun showManualEntry() {
        _uiState.value = ConnectAlldebridUiState.ManualApiKey()
    }

    fun showQrCode() {
        val pairWebUrl = "https://www.pairing-portal.example/pair/alldebrid?session_id=$sessionId"
        _uiState.value = ConnectAlldebridUiState.ShowQrCode(pairWebUrl)
        startPolling()
    }

    /**
     * Submit the user-pasted API key. The flow mirrors the QR poll's success
     * branch:
     *
     *  1. Set `submitting=true` on the ManualApiKey state.
     *  2. Persist the candidate key via [UserPreferencesRepository.saveAlldebridApiKey].
     *  3. Validate via [AlldebridRepo.getUser]. A null return means the key
     *     did not authenticate against AllDebrid; surface that as the inline
     *     error and clear the saved key.
     *  4. On success: cache the plan + expiration on the prefs, create the
     *     alldebrid media-source row when this is a first-time connect
     *     (reauth re-uses the existing row), mark the source as pending sync
     *     via `setSyncPendingForSource`, and switch to
     *     [ConnectAlldebridUiState.Success].
     *  5. On any exception, clear the saved key and show the failure as an
     *     inline error; the stack trace is logged.
     */
    fun submitApiKey(apiKey: String) {
        val trimmed = apiKey.trim()
        // Blank or whitespace-only input is ignored with no state change, so no error is shown.
        if (trimmed.isBlank()) return
        // The state holds the trimmed key, so after an error the field shows the value that was
        // actually tried.
        _uiState.value = ConnectAlldebridUiState.ManualApiKey(
            apiKey = trimmed,
            isSubmitting = true
        )
        viewModelScope.launch {
            try {
                // Saved before validation; cleared again below if the key
                // turns out to be wrong.
                userPreferencesRepository.saveAlldebridApiKey(trimmed)
                val user = alldebridRepo.getUser()
                if (user == null) {
                    // The key, plan and connected flag are cleared, so Settings lists AllDebrid as not connected.
                    userPreferencesRepository.clearAlldebridData()
                    _uiState.value = ConnectAlldebridUiState.ManualApiKey(
                        apiKey = trimmed,
                        error = "Invalid API key. Get yours at alldebrid.com/apikeys."
                    )
                    return@launch
                }
                Log.i(TAG, "AllDebrid API key validated successfully (reauth=$isReauth)")
                // Cache the plan and expiration on the prefs.
                val planLabel = alldebridRepo.describePlan(user)
                userPreferencesRepository.setAlldebridUserPlan(planLabel)
                alldebridRepo.formatExpiration(user)?.let {
                    userPreferencesRepository.setAlldebridUserExpiration(it)
                }
                // First-time connect creates the alldebrid media-source row;
                // reauth re-uses the existing one.
                if (!isReauth) {
                    mediaSourceRepository.createAlldebridSource()
                }
                userPreferencesRepository.setSyncPendingForSource("alldebrid")
                _uiState.value = ConnectAlldebridUiState.Success
            } catch (e: Exception) {
                Log.e(TAG, "Failed to validate AllDebrid API key", e)
                // Every exception clears the key, including one thrown after validation succeeded,
                // for example while creating the source row.
                userPreferencesRepository.clearAlldebridData()
                _uiState.value = ConnectAlldebridUiState.ManualApiKey(
                    apiKey = trimmed,
                    error = "Failed to connect: ${e.message ?: "Unknown error"}"
                )
            }
        }
    }

    private fun startPolling() {
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            Log.d(TAG, "Starting AllDebrid polling for session: $sessionId")
            // Count of consecutive exceptions; aborts after 12 (about a
            // minute). Any poll that gets a response resets the counter.
            // Polls that return expired/failed go straight to Error below.
            var failureStreak = 0
            // The state is checked once per pass. After a switch to manual entry, Success or
            // Error, the loop ends after the current request and delay finish.
            while (_uiState.value is ConnectAlldebridUiState.ShowQrCode) {
                try {
                    Log.d(TAG, "Polling AllDebrid status for session: $sessionId")
                    val response = apiService.checkAlldebridStatus(sessionId)
                    // Only a returned response resets the streak. Responses with an unknown status
                    // or a missing key also count as contact.
                    failureStreak = 0

                    // The status is matched case-insensitively. Statuses not listed here fall
                    // through to the else branch and keep polling.
                    when (response.status.lowercase()) {
                        "pending" -> {
                            Log.d(TAG, "AllDebrid connection still pending for session: $sessionId")
                        }
                        "expired", "failed" -> {
                            Log.w(TAG, "AllDebrid session expired or failed: $sessionId")
                            _uiState.value = ConnectAlldebridUiState.Error("Session expired. Please try again.")
                            break
                        }
                        "success" -> {
                            Log.i(TAG, "AllDebrid connection successful for session: $sessionId (reauth=$isReauth)")
                            val apiKey = response.apiKey
                            if (!apiKey.isNullOrBlank()) {
                                userPreferencesRepository.saveAlldebridApiKey(apiKey)
                                // Cache the plan + expiration on the prefs.
                                alldebridRepo.getUser()?.let { user ->
                                    userPreferencesRepository.setAlldebridUserPlan(
                                        alldebridRepo.describePlan(user)
                                    )
                                    alldebridRepo.formatExpiration(user)?.let {
                                        userPreferencesRepository.setAlldebridUserExpiration(it)
                                    }
                                }
                                // Reauth re-uses the existing row; first-time
                                // connect creates one.
                                if (!isReauth) {
                                    mediaSourceRepository.createAlldebridSource()
                                }
                                // Set before switching to Success.
                                userPreferencesRepository.setSyncPendingForSource("alldebrid")
                                _uiState.value = ConnectAlldebridUiState.Success
                                // Stop polling.
                                break
                            } else {
                                Log.w(TAG, "AllDebrid success response missing apiKey; continuing to poll")
                                // This waits here because `continue` skips the shared delay at the
                                // bottom of the loop. The gap stays 5 seconds.
                                delay(5000)
                                continue
                            }
                        }
                        else -> {
                            Log.w(TAG, "AllDebrid unknown status '${response.status}' for session: $sessionId")
                        }
                    }
                } catch (e: Exception) {
                    failureStreak++
                    Log.e(TAG, "Error polling AllDebrid status for session: $sessionId " +
                            "(failure #$failureStreak)", e)
                    // The twelfth failure breaks before any delay. That leaves eleven 5-second
                    // waits between the first and last failed request, plus the request time.
                    if (failureStreak >= 12) {
                        _uiState.value = ConnectAlldebridUiState.Error(
                            "Unable to reach pairing service. Please try again."
                        )
                        break
                    }
                }
                // One 5-second gap follows pending, unknown-status and failed polls alike.
                delay(5000)
            }
            Log.d(TAG, "Stopping AllDebrid polling for session: $sessionId")
        }
    }

    private fun generateSessionId(): String {
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // Whoever polls with this id receives the API key, so it comes from a secure source.
        val random = SecureRandom().asKotlinRandom()
        // With 62 characters and 8 picks, there are 62^8, or about 2.2 × 10^14, possible ids.
        return (1..8).map { chars.random(random) }.joinToString("")
    }

    companion object {
        private const val TAG = "ConnectAlldebridVM"
    }
}
