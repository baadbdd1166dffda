/*
 * Runs the TorBox connect screen, pairing by QR code or by a typed API key. On construction it
 * shows a QR link carrying a random session id and polls the pairing service every five seconds
 * until a terminal status arrives. The typed-key path saves the key, then validates it with
 * getUser. Both paths store the key, create the TorBox source unless this is a re-auth, mark
 * torbox as sync-pending and record the plan and expiry. The polling loop runs only while uiState
 * is ShowQrCode, so changing the state also ends polling.
 */
package com.welsaza.tv.ui.settings

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.ApiService
import com.welsaza.tv.source.torbox.TorboxRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import java.security.SecureRandom
import javax.inject.Inject
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private const val TAG = "ConnectTorboxVM"

@HiltViewModel
class ConnectTorboxViewModel @Inject constructor(
    private val apiService: ApiService,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaSourceRepository: MediaSourceRepository,
    private val torboxRepo: TorboxRepo,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Starts as Loading, but init replaces it with ShowQrCode at once. The polling loop reads this
     * value as its run condition.
     */
    private val _uiState = MutableStateFlow<ConnectTorboxUiState>(ConnectTorboxUiState.Loading)
    val uiState: StateFlow<ConnectTorboxUiState> = _uiState

    /**
     * Generated once per ViewModel. showQrCode reuses it, so returning to QR mode resumes the same
     * pairing session rather than starting a new one.
     */
    private val sessionId = generateSessionId()

    /**
     * Holds the current polling loop so that startPolling can refuse to launch a second one.
     */
    private var pollingJob: Job? = null

    /**
     * Read from the saved-state key "reauth" and false when it is absent. When true, the existing
     * source is kept and only the key and plan metadata are refreshed.
     */
    private val isReauth: Boolean = savedStateHandle["reauth"] ?: false

    init {
        val qrUrl = "https://www.pairing-service.example/pair/torbox?session_id=$sessionId"
        _uiState.value = ConnectTorboxUiState.ShowQrCode(qrUrl)
        startPolling()
    }

    /**
     * Polling is not cancelled here. The loop exits at its next condition check, because the state
     * is no longer ShowQrCode.
     */
    fun showManualEntry() {
        _uiState.value = ConnectTorboxUiState.ManualApiKey()
    }

    fun showQrCode() {
        val qrUrl = "https://www.pairing-service.example/pair/torbox?session_id=$sessionId"
        _uiState.value = ConnectTorboxUiState.ShowQrCode(qrUrl)
        startPolling()
    }

    fun submitApiKey(apiKey: String) {
        val trimmed = apiKey.trim()
        // Blank or whitespace-only input leaves the state unchanged and makes no request.
        if (trimmed.isBlank()) return
        // isSubmitting stays true until validation ends in Success or an error state.
        _uiState.value = ConnectTorboxUiState.ManualApiKey(apiKey = trimmed, isSubmitting = true)
        viewModelScope.launch {
            try {
                // The key is saved before getUser runs. If validation fails, it is removed again
                // by clearTorboxData, in both the null branch and the exception branch.
                userPreferencesRepository.saveTorboxApiKey(trimmed)
                val me = torboxRepo.getUser()
                // A null user is treated as a rejected key rather than as a connection failure.
                if (me != null) {
                    Log.i("ConnectTorboxVM", "TorBox API key validated successfully (reauth=$isReauth)")
                    // The plan is stored with an " account" suffix, the form Settings matches.
                    if (isReauth) {
                        userPreferencesRepository.setTorboxUserPlan(
                            "${torboxRepo.getPlanName(me.plan)} account"
                        )
                        me.premiumExpiresAt?.let {
                            userPreferencesRepository.setTorboxUserExpiration(it)
                        }
                        userPreferencesRepository.setSyncPendingForSource("torbox")
                    } else {
                        mediaSourceRepository.createTorboxSource()
                        userPreferencesRepository.setSyncPendingForSource("torbox")
                        userPreferencesRepository.setTorboxUserPlan("${torboxRepo.getPlanName(me.plan)} account")
                        me.premiumExpiresAt?.let {
                            userPreferencesRepository.setTorboxUserExpiration(it)
                        }
                    }
                    _uiState.value = ConnectTorboxUiState.Success
                } else {
                    userPreferencesRepository.clearTorboxData()
                    _uiState.value = ConnectTorboxUiState.ManualApiKey(
                        apiKey = trimmed,
                        error = "Invalid API key. Check your key at torbox.app/settings."
                    )
                }
            } catch (e: Exception) {
                Log.e("ConnectTorboxVM", "Failed to validate TorBox API key", e)
                userPreferencesRepository.clearTorboxData()
                _uiState.value = ConnectTorboxUiState.ManualApiKey(
                    apiKey = trimmed,
                    error = "Failed to connect: ${e.message ?: "Unknown error"}"
                )
            }
        }
    }

    private fun startPolling() {
        // If the earlier loop is still alive, for example sleeping in delay after the user went to
        // manual entry and back, it simply carries on. This happens because the state is
        // ShowQrCode again.
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            Log.d("ConnectTorboxVM", "Starting TorBox polling for session: $sessionId")
            // Counts consecutive failures only, since any response that parses resets it to zero.
            var pollingFailures = 0
            while (_uiState.value is ConnectTorboxUiState.ShowQrCode) {
                try {
                    Log.d("ConnectTorboxVM", "Polling TorBox status for session: $sessionId")
                    val response = apiService.checkTorboxStatus(sessionId)
                    pollingFailures = 0
                    // Lowercased so that, for example, "SUCCESS" or "Pending" match the branches
                    // below.
                    val status = response.status.lowercase()
                    when (status) {
                        "success" -> {
                            Log.i("ConnectTorboxVM", "TorBox connection successful for session: $sessionId (reauth=$isReauth)")
                            val incomingApiKey = response.apiKey
                            if (incomingApiKey.isNullOrBlank()) {
                                Log.w("ConnectTorboxVM", "TorBox success response missing apiKey; continuing to poll")
                                // The delay is needed here because continue skips the delay at the
                                // bottom of the loop. Without it, the loop would poll without
                                // pause.
                                delay(POLLING_INTERVAL)
                                continue
                            }

                            userPreferencesRepository.saveTorboxApiKey(incomingApiKey)

                            // Unlike the manual path, a null getUser here still counts as success:
                            // the key is kept and the plan is simply not updated.
                            if (isReauth) {
                                // Re-auth: update key and plan metadata only
                                torboxRepo.getUser()?.let { me ->
                                    userPreferencesRepository.setTorboxUserPlan(
                                        "${torboxRepo.getPlanName(me.plan)} account"
                                    )
                                    me.premiumExpiresAt?.let { raw ->
                                        userPreferencesRepository.setTorboxUserExpiration(raw)
                                    }
                                }
                                userPreferencesRepository.setSyncPendingForSource("torbox")
                            } else {
                                // Create the TorBox media source
                                mediaSourceRepository.createTorboxSource()
                                userPreferencesRepository.setSyncPendingForSource("torbox")

                                // Fetch user plan
                                torboxRepo.getUser()?.let { me ->
                                    userPreferencesRepository.setTorboxUserPlan("${torboxRepo.getPlanName(me.plan)} account")
                                    me.premiumExpiresAt?.let {
                                        userPreferencesRepository.setTorboxUserExpiration(it)
                                    }
                                }
                            }

                            _uiState.value = ConnectTorboxUiState.Success
                            // The break ends polling directly, although the Success state would
                            // also fail the loop condition.
                            break
                        }

                        "failed", "expired" -> {
                            Log.w("ConnectTorboxVM", "TorBox session expired or failed: $sessionId")
                            _uiState.value = ConnectTorboxUiState.Error("Session expired. Please try again.")
                            // A failed or expired session is terminal. Polling stops, and it
                            // restarts only if showQrCode is called again.
                            break
                        }

                        "pending" -> {
                            Log.d("ConnectTorboxVM", "TorBox connection still pending for session: $sessionId")
                        }

                        else -> {
                            // Unknown statuses are logged and treated like pending, so polling
                            // continues.
                            Log.w("ConnectTorboxVM", "TorBox unknown status '${response.status}' for session: $sessionId")
                        }
                    }
                } catch (e: Exception) {
                    pollingFailures += 1
                    Log.e("ConnectTorboxVM", "Error polling TorBox status for session: $sessionId (failure #$pollingFailures)", e)
                    // With twelve allowed errors and a five-second pause between attempts, roughly
                    // a minute of unbroken failures is needed before the error state appears.
                    if (pollingFailures >= MAX_POLL_ERRORS) {
                        _uiState.value = ConnectTorboxUiState.Error("Unable to reach pairing service. Please try again.")
                        break
                    }
                }

                delay(POLLING_INTERVAL)
            }
            Log.d("ConnectTorboxVM", "Stopping TorBox polling for session: $sessionId")
        }
    }

    // The session id authorizes retrieval of the API key, so it is drawn from a secure source
    private fun generateSessionId(): String {
        // This gives 62 symbols. Eight draws yield 62^8, about 2.2 × 10^14, possible ids.
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val random = SecureRandom().asKotlinRandom()
        return (1..8).map { chars.random(random) }.joinToString("")
    }

    companion object {
        /**
         * The value is in milliseconds and is passed to delay.
         */
        private const val POLLING_INTERVAL = 5000L
        private const val MAX_POLL_ERRORS = 12
    }
}
