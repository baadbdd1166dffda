/*
 * Links a Premiumize account by one of two routes: QR pairing, where a server-side pairing session
 * is polled until it reports a result, or manual entry of an API key, which is checked with a live
 * account-info call. Both routes save credentials, store the plan and expiry from the account
 * info, and then create a media source unless the screen was opened for re-authorization. The
 * single `_uiState` flow drives the screen and also controls the polling loop, which keeps running
 * only while the state is `ShowQrCode`.
 */
package com.welsaza.tv.ui.settings

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.ApiService
import com.welsaza.tv.network.PremiumizeAccountInfo
import com.welsaza.tv.source.premiumize.PremiumizeRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.security.SecureRandom
import javax.inject.Inject
import kotlin.random.asKotlinRandom

@HiltViewModel
class ConnectPremiumizeViewModel @Inject constructor(
    private val apiService: ApiService,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaSourceRepository: MediaSourceRepository,
    private val premiumizeRepo: com.welsaza.tv.source.premiumize.PremiumizeRepo,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    // Re-authorization mode: only save credentials, skip source creation
    private val isReauth: Boolean = savedStateHandle.get<Boolean>("reauth") ?: false

    /**
     * Starts as Loading, but `init` replaces it with ShowQrCode straight away, so observers may
     * never see Loading.
     */
    private val _uiState = MutableStateFlow<ConnectPremiumizeUiState>(ConnectPremiumizeUiState.Loading)
    val uiState: StateFlow<ConnectPremiumizeUiState> = _uiState

    /**
     * Created once per ViewModel, so returning from manual entry reuses the same pairing session
     * and URL.
     */
    private val sessionId = generateSessionId()

    /**
     * Kept so that `startPolling` can refuse to launch a second loop while one is still active.
     */
    private var pollingJob: Job? = null

    init {
        val pairingUrl = "https://www.tvapp.example/pair/premiumize?session_id=$sessionId"
        _uiState.value = ConnectPremiumizeUiState.ShowQrCode(pairingUrl)
        startPolling()
    }

    /** Switch to the manual API key entry mode. */
    fun showManualEntry() {
        // Leaving ShowQrCode makes the polling loop's `while` check fail, so polling stops after
        // its current request or delay.
        _uiState.value = ConnectPremiumizeUiState.ManualApiKey()
    }

    /** Return to the QR code wizard from manual entry, restarting polling. */
    fun showQrCode() {
        val pairingUrl = "https://www.tvapp.example/pair/premiumize?session_id=$sessionId"
        _uiState.value = ConnectPremiumizeUiState.ShowQrCode(pairingUrl)
        // If the earlier loop is still sleeping in its delay, the guard in `startPolling` returns
        // and that same loop carries on, because the state is ShowQrCode again.
        startPolling()
    }

    /**
     * Validate and persist a manually-entered Premiumize API key.
     * Performs a live account-info round-trip via [PremiumizeRepo.getAccountInfo].
     */
    fun submitApiKey(apiKey: String) {
        val key = apiKey.trim()
        // A blank key leaves the state unchanged and never sends a request.
        if (key.isBlank()) return
        _uiState.value = ConnectPremiumizeUiState.ManualApiKey(apiKey = key, isSubmitting = true)
        viewModelScope.launch {
            try {
                // Persist first, then validate
                userPreferencesRepository.savePremiumizeApiKey(key)

                val accountInfo = premiumizeRepo.getAccountInfo()
                // A null result and any status other than "success" are both treated as an invalid
                // key.
                if (accountInfo?.status == "success") {
                    Log.i("ConnectPremiumizeVM", "Premiumize API key validated successfully (reauth=$isReauth)")
                    applyAccountInfo(accountInfo)
                    if (!isReauth) {
                        mediaSourceRepository.createPremiumizeSource()
                    }
                    _uiState.value = ConnectPremiumizeUiState.Success
                } else {
                    // Rollback
                    userPreferencesRepository.clearPremiumizeData()
                    _uiState.value = ConnectPremiumizeUiState.ManualApiKey(
                        apiKey = key,
                        error = "Invalid API key. Check your customer PIN at premiumize.me/account."
                    )
                }
            } catch (e: Exception) {
                Log.e("ConnectPremiumizeVM", "Failed to validate Premiumize API key", e)
                // Clears stored Premiumize data whenever any step throws, including the save, the
                // validation call or source creation.
                userPreferencesRepository.clearPremiumizeData()
                _uiState.value = ConnectPremiumizeUiState.ManualApiKey(
                    apiKey = key,
                    error = "Failed to connect: ${e.message ?: "Unknown error"}"
                )
            }
        }
    }

    private fun startPolling() {
        // Stops overlapping loops that would poll the same session twice.
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            Log.d("ConnectPremiumizeVM", "Starting Premiumize polling for session: $sessionId")
            var consecutiveFailures = 0
            // The loop is checked at the top of each pass, so any state change, such as manual
            // entry, Success or Error, ends it.
            while (_uiState.value is ConnectPremiumizeUiState.ShowQrCode) {
                try {
                    Log.d("ConnectPremiumizeVM", "Polling Premiumize status for session: $sessionId")
                    val statusResponse = apiService.checkPremiumizeStatus(sessionId)
                    // Only consecutive failures count: any response that arrives, whatever its
                    // status, resets the counter.
                    consecutiveFailures = 0
                    // Lowercasing means "SUCCESS" or "Pending" match the same branches.
                    when (statusResponse.status.lowercase()) {
                        "success" -> {
                            Log.i("ConnectPremiumizeVM", "Premiumize connection successful for session: $sessionId (reauth=$isReauth)")
                            val apiKey = statusResponse.apiKey
                            if (apiKey.isNullOrBlank()) {
                                Log.w("ConnectPremiumizeVM", "Premiumize success response missing apiKey; continuing to poll")
                                // `continue` skips the delay at the bottom of the loop, so this is
                                // the only wait before the next poll.
                                delay(5000)
                                continue
                            }

                            userPreferencesRepository.savePremiumizeCredentials(
                                apiKey = apiKey,
                                refreshToken = statusResponse.refreshToken,
                                clientId = statusResponse.clientId,
                                clientSecret = statusResponse.clientSecret
                            )
                            // A null account result skips storing the plan. An exception here is
                            // counted as a poll failure, and the loop retries with the credentials
                            // already saved.
                            premiumizeRepo.getAccountInfo()?.let { applyAccountInfo(it) }

                            // In reauth mode no new source is created, only the credentials are updated
                            if (!isReauth) {
                                mediaSourceRepository.createPremiumizeSource()
                            }
                            _uiState.value = ConnectPremiumizeUiState.Success
                            break
                        }

                        "expired", "failed" -> {
                            Log.w("ConnectPremiumizeVM", "Premiumize session expired or failed: $sessionId")
                            _uiState.value = ConnectPremiumizeUiState.Error("Session expired. Please try again.")
                            break
                        }

                        "pending" -> {
                            Log.d("ConnectPremiumizeVM", "Premiumize connection still pending for session: $sessionId")
                        }

                        else -> {
                            Log.w("ConnectPremiumizeVM", "Premiumize unknown status '${statusResponse.status}' for session: $sessionId")
                        }
                    }
                } catch (e: Exception) {
                    consecutiveFailures++
                    Log.e("ConnectPremiumizeVM", "Error polling Premiumize status for session: $sessionId (failure #$consecutiveFailures)", e)
                    // With 5 s between attempts, 12 failures in a row take at least about 60 s,
                    // plus request time, before giving up.
                    if (consecutiveFailures >= 12) {
                        _uiState.value = ConnectPremiumizeUiState.Error("Unable to reach pairing service. Please try again.")
                        break
                    }
                }
                // Wait before the next poll; kept outside the try so cancellation is not counted as a failure
                delay(5000)
            }
            Log.d("ConnectPremiumizeVM", "Stopping Premiumize polling for session: $sessionId")
        }
    }

    private suspend fun applyAccountInfo(accountInfo: PremiumizeAccountInfo) {
        val nowEpochSeconds = System.currentTimeMillis() / 1000
        val premiumUntil = accountInfo.premiumUntil
        // `premiumUntil` is compared as epoch seconds, and null counts as 0. For example,
        // premiumUntil=1000 with now=2000 stores "Free".
        val isPremium = (premiumUntil ?: 0L) > nowEpochSeconds
        userPreferencesRepository.setPremiumizeUserPlan(if (isPremium) "Premium" else "Free")
        // When the expiry is null, nothing is written, so any expiration stored earlier stays in
        // place.
        if (premiumUntil != null) {
            userPreferencesRepository.setPremiumizeUserExpiration(premiumUntil.toString())
        }
    }

    private fun generateSessionId(): String {
        val allowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val random = SecureRandom().asKotlinRandom()
        // Builds 8 characters drawn from a 62-symbol set using SecureRandom, giving 62^8 possible
        // IDs.
        return (1..8).map { allowedChars.random(random) }.joinToString("")
    }
}
