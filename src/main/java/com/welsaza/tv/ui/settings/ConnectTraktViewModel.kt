/*
 * Pairs the TV with Trakt using the device-code flow. On creation it requests a device code, shows
 * the user code and verification URL, then polls for a token until success, denial, expiry or
 * error. One StateFlow carries progress to the UI, and the polling loop runs only while that state
 * is ShowQrCode, so setting any other state stops it. When a token arrives, it fetches the profile
 * with that token, saves the session and marks it health-checked before emitting Success.
 */
package com.welsaza.tv.ui.settings

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.TraktApi
import com.welsaza.tv.network.TraktDeviceCodeRequest
import com.welsaza.tv.network.TraktDeviceTokenRequest
import com.welsaza.tv.source.trakt.TraktRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private const val TAG = "ConnectTraktVM"

/**
 * ViewModel for the Trakt OAuth Device-Code flow.
 *
 * Requests a device code from [TraktApi], polls for the token and persists the
 * resulting session through [UserPreferencesRepository].
 *
 * State machine:
 *   Loading       -> startDeviceFlow()
 *   ShowQrCode    -> polls every [interval]s
 *   Success       -> tokens persisted
 *   Expired       -> device code ran out before authorisation
 *   Error         -> network / config error
 */
@HiltViewModel
class ConnectTraktViewModel @Inject constructor(
    private val traktApi: TraktApi,
    private val traktRepository: TraktRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) : ViewModel() {

    /**
     * Only this class writes the mutable state; observers see the read-only uiState view of the
     * same flow.
     */
    private val _uiState = MutableStateFlow<ConnectTraktUiState>(ConnectTraktUiState.Loading)
    val uiState: StateFlow<ConnectTraktUiState> = _uiState

    init {
        // The flow starts as soon as the ViewModel is created, so the first state an observer sees
        // is Loading, followed by the outcome of the device-code request.
        startDeviceFlow()
    }

    /** Resets to Loading and requests a new device code. */
    fun retry() {
        // Loading stays visible while the new device-code request is in flight, replacing whatever
        // error or expired screen was shown.
        _uiState.value = ConnectTraktUiState.Loading
        startDeviceFlow()
    }

    private fun startDeviceFlow() {
        viewModelScope.launch {
            if ("YOUR_TRAKT_CLIENT_ID".isBlank() || "YOUR_TRAKT_CLIENT_SECRET".isBlank()) {
                _uiState.value = ConnectTraktUiState.Error(
                    "Trakt API credentials are not configured in this build."
                )
                return@launch
            }

            // Any exception from the request ends this attempt with an Error state. There is no
            // automatic retry; only retry() starts again.
            val dc = try {
                traktApi.requestDeviceCode(
                    TraktDeviceCodeRequest(clientId = "YOUR_TRAKT_CLIENT_ID")
                )
            } catch (e: Exception) {
                Log.e(TAG, "Failed to request Trakt device code", e)
                _uiState.value = ConnectTraktUiState.Error(
                    "Could not reach Trakt. Check the TV's internet connection."
                )
                return@launch
            }
            Log.i(TAG, "Trakt device code obtained, user_code=${dc.userCode}")
            // ShowQrCode must be set before pollForToken runs, because the polling loop only
            // iterates while the state is ShowQrCode.
            _uiState.value = ConnectTraktUiState.ShowQrCode(
                userCode = dc.userCode,
                verificationUrl = dc.verificationUrl
            )
            // An interval of 0 or below is raised to 1 second so the loop always waits between
            // polls.
            pollForToken(
                deviceCode = dc.deviceCode,
                intervalSec = dc.interval.coerceAtLeast(1),
                expiresInSec = dc.expiresIn
            )
        }
    }

    private fun pollForToken(deviceCode: String, intervalSec: Int, expiresInSec: Int) {
        viewModelScope.launch {
            // The deadline is measured from when polling starts. The 1000L multiplier keeps the
            // arithmetic in Long, so 600 seconds becomes 600000 ms.
            val expiresAtMs = System.currentTimeMillis() + expiresInSec * 1000L
            var currentInterval = intervalSec

            // If the state changes elsewhere, the loop ends quietly at its next check.
            while (_uiState.value is ConnectTraktUiState.ShowQrCode) {
                // Expiry is checked before the wait, so a poll can land after the deadline. With a
                // 600 s lifetime and a 5 s interval, a check at 598 s still sleeps and then polls
                // at about 603 s.
                if (System.currentTimeMillis() >= expiresAtMs) {
                    Log.w(TAG, "Trakt device code expired before the user authorised")
                    _uiState.value = ConnectTraktUiState.Expired
                    return@launch
                }

                // The wait comes before every request, including the first, so the first poll
                // happens one full interval after the code is shown.
                delay(currentInterval * 1000L)

                val response = try {
                    traktApi.pollDeviceToken(
                        TraktDeviceTokenRequest(
                            code = deviceCode,
                            clientId = "YOUR_TRAKT_CLIENT_ID",
                            clientSecret = "YOUR_TRAKT_CLIENT_SECRET"
                        )
                    )
                } catch (e: Exception) {
                    // Network failures do not end polling. The loop keeps trying until the code
                    // expires or the state changes.
                    Log.w(TAG, "Trakt poll network error; will retry", e)
                    continue
                }

                when (response.code()) {
                    200 -> {
                        val token = response.body()
                        if (token == null) {
                            Log.e(TAG, "Trakt poll returned 200 with empty body")
                            _uiState.value = ConnectTraktUiState.Error(
                                "Unexpected response from Trakt."
                            )
                            return@launch
                        }
                        Log.i(TAG, "Trakt authorization successful for user")
                        // The stored expiry is the token's creation time plus its lifetime, in the
                        // same units as createdAt. For example, createdAt 1000 and expiresIn
                        // 7776000 give 7777000.
                        val finalExpiresAt = token.createdAt + token.expiresIn
                        finalizeConnection(token.accessToken, token.refreshToken, finalExpiresAt)
                        return@launch
                    }
                    // A 400 means authorisation is still pending, so the loop simply waits another
                    // interval.
                    400 -> { /* Keep polling. */ }
                    418 -> {
                        Log.w(TAG, "Trakt authorization denied by user")
                        _uiState.value = ConnectTraktUiState.Error(
                            "Authorization was declined on Trakt."
                        )
                        return@launch
                    }
                    404 -> {
                        Log.w(TAG, "Trakt device code not found")
                        _uiState.value = ConnectTraktUiState.Error(
                            "Pairing code was not recognised by Trakt."
                        )
                        return@launch
                    }
                    409 -> {
                        Log.w(TAG, "Trakt device code already used")
                        _uiState.value = ConnectTraktUiState.Error(
                            "This pairing code was already used."
                        )
                        return@launch
                    }
                    410 -> {
                        Log.w(TAG, "Trakt device code expired")
                        _uiState.value = ConnectTraktUiState.Expired
                        return@launch
                    }
                    // Each 429 adds one second that persists for the rest of this polling session,
                    // so an interval of 5 becomes 6 and then 7.
                    429 -> {
                        // Slow down: the next delay() uses the bumped interval.
                        currentInterval += 1
                        Log.w(TAG, "Trakt asked us to slow down; new interval=${currentInterval}s")
                    }
                    else -> {
                        // An unrecognised status keeps polling at the current interval.
                        Log.w(TAG, "Trakt poll returned unexpected status=${response.code()}; continuing")
                    }
                }
            }
        }
    }

    /**
     * This runs inside the polling coroutine, so the loop does not resume while the profile fetch
     * and save are in progress.
     */
    private suspend fun finalizeConnection(
        accessToken: String,
        refreshToken: String,
        expiresAt: Long
    ) {
        // The token is not saved yet, so it is passed explicitly as a Bearer header.
        val profile = try {
            // A failed profile fetch does not block pairing; the session is still saved, just
            // without a username or avatar.
            traktApi.getUserSettings(auth = "Bearer $accessToken")
        } catch (e: Exception) {
            Log.w(TAG, "Could not fetch Trakt user profile; saving token without profile", e)
            null
        }

        // Both values are null when the profile is missing or any nested field along the path is
        // absent.
        val username = profile?.user?.username
        val avatarUrl = profile?.user?.images?.avatar?.full

        userPreferencesRepository.saveTraktSession(
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiresAt = expiresAt,
            username = username,
            avatarUrl = avatarUrl
        )
        // Mark the new connection as health-checked.
        traktRepository.markHealthChecked()

        // Success is emitted only after the session is saved and marked, so the UI reacting to it
        // sees the stored connection.
        _uiState.value = ConnectTraktUiState.Success(username)
    }
}
