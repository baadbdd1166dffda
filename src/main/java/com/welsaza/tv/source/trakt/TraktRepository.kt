/*
 * Manages a Trakt OAuth session kept in user preferences: it attaches bearer tokens to API calls,
 * refreshes tokens near expiry, and probes the account to decide whether the session is still
 * valid. Every API method first gets a header from bearer(), which may run
 * refreshTokenSingleFlight(). That refresh is serialised by a mutex, and its new tokens are
 * written back to preferences. Only a refresh the server rejects as revoked clears the stored
 * session, through clearSessionWithReport(); network errors, other HTTP statuses and scrobble auth
 * failures keep it. checkHealthIfStale() limits checkHealth() to one probe per window and caches
 * the result by name in preferences.
 */
package com.welsaza.tv.source.trakt

import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.TraktApi
import com.welsaza.tv.network.TraktPlaybackEpisode
import com.welsaza.tv.network.TraktPlaybackMovie
import com.welsaza.tv.network.TraktRefreshTokenRequest
import com.welsaza.tv.network.TraktScrobbleRequest
import com.welsaza.tv.network.TraktWatchedMovie
import com.welsaza.tv.network.TraktWatchedShow
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import retrofit2.HttpException

private const val TAG = "TraktRepository"

@Singleton
class TraktRepository @Inject constructor(
    private val traktApi: TraktApi,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val traktLog: TraktEventLogger
) {
    /** Returns the Authorization header value, refreshing the token first when it is close to expiry. */
    private suspend fun bearer(): String? {
        // No stored access token means no session, so this returns null without attempting a
        // refresh.
        val token = userPreferencesRepository.getTraktAccessToken.first() ?: return null
        // A missing expiry reads as 0, which makes secsRemaining negative and always triggers a
        // refresh attempt.
        val expiresAt = userPreferencesRepository.getTraktTokenExpiresAt.first() ?: 0L
        val nowSecs = System.currentTimeMillis() / 1000
        val secsRemaining = expiresAt - nowSecs
        // Refreshes ahead of expiry: with expiresAt = now + 3_600, secsRemaining is 3_600, which
        // is below the 21_600 threshold, so a refresh runs.
        if (secsRemaining < PROACTIVE_REFRESH_THRESHOLD_SECS) {
            return when (val outcome = refreshTokenSingleFlight(forceEvenIfFresh = false)) {
                is RefreshOutcome.Success -> "Bearer ${outcome.accessToken}"
                RefreshOutcome.Revoked -> {
                    clearSessionWithReport("bearer_refresh_revoked")
                    null
                }
                // A failed refresh still sends the stored token, which can remain usable until its
                // real expiry.
                RefreshOutcome.Transient -> "Bearer $token"
                RefreshOutcome.NotConnected -> null
            }
        }
        return "Bearer $token"
    }

    /**
     * Shared by bearer() and checkHealth(), so at most one refresh request is in flight at a time.
     */
    private val refreshMutex = Mutex()

    /** Refreshes under a mutex so concurrent callers share a single token refresh. */
    private suspend fun refreshTokenSingleFlight(forceEvenIfFresh: Boolean): RefreshOutcome = refreshMutex.withLock {
        val expiresAt = userPreferencesRepository.getTraktTokenExpiresAt.first() ?: 0L
        val nowSecs = System.currentTimeMillis() / 1000
        // Re-checks expiry inside the lock. A caller that waited behind a refresh sees the new
        // expiry and gets the stored token with no second network call. forceEvenIfFresh skips
        // this shortcut.
        if (!forceEvenIfFresh && (expiresAt - nowSecs) >= PROACTIVE_REFRESH_THRESHOLD_SECS) {
            // A fresh expiry without an access token still counts as not connected.
            val token = userPreferencesRepository.getTraktAccessToken.first()
                ?: return@withLock RefreshOutcome.NotConnected
            return@withLock RefreshOutcome.Success(token)
        }

        // Without a refresh token no refresh is possible, so this reports NotConnected rather than
        // a failure.
        val refreshToken = userPreferencesRepository.getTraktRefreshToken.first()
            ?: return@withLock RefreshOutcome.NotConnected
        // Blank client credentials skip the network call and report Transient, leaving the session
        // untouched.
        if (TRAKT_CLIENT_ID.isBlank() || TRAKT_CLIENT_SECRET.isBlank()) {
            return@withLock RefreshOutcome.Transient
        }
        return@withLock try {
            // NonCancellable keeps the request and the write of the returned tokens together, so a
            // cancelled caller cannot leave a received token pair unsaved.
            val response = withContext(NonCancellable) {
                // The stored expiry is absolute: createdAt 1_000_000 plus expiresIn 7_776_000
                // gives expiresAt 8_776_000, which is compared against epoch seconds elsewhere.
                traktApi.refreshToken(
                    TraktRefreshTokenRequest(
                        refreshToken,
                        TRAKT_CLIENT_ID,
                        TRAKT_CLIENT_SECRET
                    )
                ).also { tokens ->
                    userPreferencesRepository.updateTraktTokens(
                        tokens.accessToken,
                        tokens.refreshToken,
                        tokens.createdAt + tokens.expiresIn
                    )
                }
            }
            // The day figure uses integer division, so expiresIn 7_776_000 logs ~90d.
            traktLog.info(
                TAG,
                "Token refresh SUCCESS — expiresIn=${response.expiresIn}s " +
                    "(~${response.expiresIn / 86_400}d) forced=$forceEvenIfFresh"
            )
            // Any exception from Crashlytics is swallowed, so reporting cannot turn a successful
            // refresh into a failure.
            runCatching {
                FirebaseCrashlytics.getInstance()
                    .setCustomKey("trakt_last_refresh_expires_in", response.expiresIn)
            }
            RefreshOutcome.Success(response.accessToken)
        } catch (e: IOException) {
            // Network errors never clear the session.
            traktLog.warn(TAG, "Token refresh network failure — transient", e)
            RefreshOutcome.Transient
        } catch (e: HttpException) {
            // Only revoke signals end the session; every other HTTP status, such as 500, keeps it
            // and reports Transient.
            if (isRevokeSignal(e)) {
                traktLog.warn(TAG, "Token refresh rejected as revoked (HTTP ${e.code()})")
                RefreshOutcome.Revoked
            } else {
                traktLog.warn(TAG, "Token refresh HTTP ${e.code()} — treating as transient, session preserved")
                RefreshOutcome.Transient
            }
        } catch (e: Exception) {
            // Any other exception, such as a parse failure, is also treated as retryable.
            traktLog.warn(TAG, "Token refresh threw non-HTTP exception — transient", e)
            RefreshOutcome.Transient
        }
    }

    /**
     * Classifies a refresh failure: 401 and 403 always count as revoked, 400 counts only when the
     * error body contains invalid_grant, and any other status, such as 500, does not.
     */
    private fun isRevokeSignal(e: HttpException): Boolean {
        val code = e.code()
        if (code == 401 || code == 403) return true
        if (code != 400) return false
        return try {
            // Reading the error body can throw; a failure to read it is treated as not revoked, so
            // the session is kept.
            val body = e.response()?.errorBody()?.string().orEmpty()
            body.contains("invalid_grant")
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Reports why the session is ending to Crashlytics and the event log, then clears it; httpCode
     * is -1 when no HTTP status caused the clear.
     */
    private suspend fun clearSessionWithReport(trigger: String, httpCode: Int = -1) {
        val nowSecs = System.currentTimeMillis() / 1000
        // Expiry must be read before clearTraktSession() runs, because afterwards it is gone;
        // secsToExpiry is negative when the token had already expired.
        val expiresAt = userPreferencesRepository.getTraktTokenExpiresAt.first() ?: 0L
        val secsToExpiry = expiresAt - nowSecs
        runCatching {
            val crash = FirebaseCrashlytics.getInstance()
            crash.setCustomKey("trakt_clear_trigger", trigger)
            crash.setCustomKey("trakt_clear_http_code", httpCode)
            crash.setCustomKey("trakt_secs_to_expiry", secsToExpiry)
            crash.log(
                "Trakt session cleared: trigger=$trigger httpCode=$httpCode " +
                    "secsToExpiry=$secsToExpiry"
            )
            crash.recordException(
                TraktSessionClearedException(
                    "trakt-clear trigger=$trigger code=$httpCode secsToExpiry=$secsToExpiry"
                )
            )
        }
        traktLog.error(
            TAG,
            "SESSION CLEARED: trigger=$trigger httpCode=$httpCode secsToExpiry=$secsToExpiry"
        )
        // Clearing happens last and outside runCatching, so it runs even when Crashlytics
        // reporting fails.
        userPreferencesRepository.clearTraktSession()
    }

    /**
     * Decides session health in stages: stored refresh token, client credentials, a non-forced
     * refresh, then a /users/settings probe whose 401 or 403 must be confirmed by a forced refresh
     * before the session is cleared.
     */
    suspend fun checkHealth(): TraktHealthResult {
        if (userPreferencesRepository.getTraktRefreshToken.first() == null) return TraktHealthResult.NotConnected

        if (TRAKT_CLIENT_ID.isBlank() || TRAKT_CLIENT_SECRET.isBlank()) {
            return TraktHealthResult.Transient
        }

        val token = when (val outcome = refreshTokenSingleFlight(forceEvenIfFresh = false)) {
            is RefreshOutcome.Success -> outcome.accessToken
            RefreshOutcome.Revoked -> {
                clearSessionWithReport("health_refresh_revoked")
                return TraktHealthResult.Unauthorized
            }
            // If the refresh fails transiently, the stored access token is probed anyway; without
            // one the result is NotConnected.
            RefreshOutcome.Transient -> userPreferencesRepository.getTraktAccessToken.first()
                ?: return TraktHealthResult.NotConnected
            RefreshOutcome.NotConnected -> return TraktHealthResult.NotConnected
        }

        traktLog.info(TAG, "Health check: probing /users/settings")
        return try {
            val settings = traktApi.getUserSettings("Bearer $token")
            // A successful probe also updates the stored username and avatar URL; the avatar is
            // null when the response has none.
            userPreferencesRepository.updateTraktProfile(
                settings.user.username,
                settings.user.images?.avatar?.full
            )
            traktLog.info(TAG, "Health check: HEALTHY (user=@${settings.user.username})")
            TraktHealthResult.Healthy
        } catch (e: IOException) {
            traktLog.warn(TAG, "/users/settings network failure", e)
            TraktHealthResult.Transient
        } catch (e: HttpException) {
            val code = e.code()
            // Only 401 and 403 can lead to clearing; other statuses such as 429 or 500 report
            // Transient.
            if (code != 401 && code != 403) {
                traktLog.warn(TAG, "/users/settings unexpected status $code")
                return TraktHealthResult.Transient
            }
            traktLog.warn(TAG, "/users/settings returned $code — confirming with forced refresh")
            // Forcing a refresh tests whether the refresh token itself is rejected, so a settings
            // 401 alone never clears the session.
            when (refreshTokenSingleFlight(forceEvenIfFresh = true)) {
                is RefreshOutcome.Success -> {
                    traktLog.info(
                        TAG,
                        "/users/settings $code but forced refresh succeeded — TRANSIENT, session preserved"
                    )
                    TraktHealthResult.Transient
                }
                RefreshOutcome.Revoked -> {
                    // The trigger name embeds the status, for example
                    // health_settings_401_confirmed_by_refresh.
                    clearSessionWithReport("health_settings_${code}_confirmed_by_refresh", code)
                    TraktHealthResult.Unauthorized
                }
                RefreshOutcome.Transient -> {
                    traktLog.warn(
                        TAG,
                        "/users/settings $code, confirming refresh ALSO transient — session preserved"
                    )
                    TraktHealthResult.Transient
                }
                RefreshOutcome.NotConnected -> TraktHealthResult.NotConnected
            }
        } catch (e: Exception) {
            traktLog.warn(TAG, "/users/settings threw", e)
            TraktHealthResult.Transient
        }
    }

    /**
     * Runs checkHealth() at most once per HEALTH_CHECK_INTERVAL_MS and otherwise returns the
     * cached result.
     */
    suspend fun checkHealthIfStale(): TraktHealthResult {
        val lastCheckTimeMs = userPreferencesRepository.getTraktLastHealthCheckAt.first() ?: 0L
        val elapsedMs = System.currentTimeMillis() - lastCheckTimeMs
        // A check 3_600_000 ms ago is inside the window and is skipped. A negative elapsed time,
        // when the clock moved back, falls outside the window and forces a new check, as does a
        // missing timestamp read as 0.
        val withinWindow = elapsedMs in 0 until HEALTH_CHECK_INTERVAL_MS
        if (withinWindow) {
            traktLog.info(
                TAG,
                "Health check SKIPPED — last run ${elapsedMs / 1_000}s ago (window=${HEALTH_CHECK_INTERVAL_MS / 1_000}s)"
            )
            // When there is no cached result, or its name is unrecognised, a skipped check reports
            // Healthy.
            return readCachedHealthResult() ?: TraktHealthResult.Healthy
        }

        val result = checkHealth()
        // The timestamp and result are saved only after checkHealth() returns, so if it throws
        // nothing is saved.
        userPreferencesRepository.setTraktLastHealthCheckAt(System.currentTimeMillis())
        // Stored as a name that readCachedHealthResult() maps back, so both when blocks must use
        // the same strings.
        userPreferencesRepository.setTraktLastHealthResult(result.kindName())
        return result
    }

    /**
     * Turns the stored name back into a result; returns null for a missing or unknown name.
     */
    private suspend fun readCachedHealthResult(): TraktHealthResult? =
        when (userPreferencesRepository.getTraktLastHealthResult.first()) {
            "Healthy" -> TraktHealthResult.Healthy
            "NotConnected" -> TraktHealthResult.NotConnected
            "Transient" -> TraktHealthResult.Transient
            "Unauthorized" -> TraktHealthResult.Unauthorized
            else -> null
        }

    private fun TraktHealthResult.kindName(): String = when (this) {
        TraktHealthResult.Healthy -> "Healthy"
        TraktHealthResult.NotConnected -> "NotConnected"
        TraktHealthResult.Transient -> "Transient"
        TraktHealthResult.Unauthorized -> "Unauthorized"
    }

    /**
     * Stamps the check time without storing a result, so checks within the next window return the
     * previously cached result, or Healthy if there is none.
     */
    suspend fun markHealthChecked() {
        userPreferencesRepository.setTraktLastHealthCheckAt(System.currentTimeMillis())
    }

    /**
     * Returns NotConnected when bearer() yields no header, including after a revoked refresh has
     * cleared the session.
     */
    suspend fun scrobble(
        action: TraktScrobbleAction,
        request: TraktScrobbleRequest
    ): TraktCallResult {
        val token = bearer() ?: return TraktCallResult.NotConnected
        return try {
            val response = when (action) {
                TraktScrobbleAction.START -> traktApi.scrobbleStart(token, request)
                TraktScrobbleAction.PAUSE -> traktApi.scrobblePause(token, request)
                TraktScrobbleAction.STOP -> traktApi.scrobbleStop(token, request)
            }
            // The status code is read from the response and mapped by handleScrobbleResponse();
            // any exception thrown below becomes Transient.
            handleScrobbleResponse(response.code())
        } catch (e: IOException) {
            traktLog.warn(TAG, "Scrobble $action network failure — transient", e)
            TraktCallResult.Transient
        } catch (e: Exception) {
            traktLog.warn(TAG, "Scrobble $action threw — transient", e)
            TraktCallResult.Transient
        }
    }

    /**
     * 2xx and 409 are Success. Scrobble auth failures return Unauthorized but do not clear
     * the session; only the clearSessionWithReport() sites (refresh/health probes) clear it.
     */
    private fun handleScrobbleResponse(code: Int): TraktCallResult = when {
        code in 200..299 -> TraktCallResult.Success
        code == 409 -> TraktCallResult.Success
        code == 401 || code == 403 -> {
            traktLog.warn(
                TAG,
                "Scrobble returned $code — reporting Unauthorized but SESSION PRESERVED " +
                    "(only refresh+settings probes clear)"
            )
            TraktCallResult.Unauthorized
        }
        // As examples, 503 maps to Transient, while 404 or 422 falls through to ClientError
        // carrying that code.
        code in 500..599 -> TraktCallResult.Transient
        else -> TraktCallResult.ClientError(code)
    }

    /**
     * Returns null both when there is no session and when the request fails, while an empty list
     * means the call succeeded with no entries. The three getters below follow the same contract.
     */
    suspend fun getWatchedMovies(): List<TraktWatchedMovie>? {
        val token = bearer() ?: return null
        return try {
            traktApi.getWatchedMovies(token).also {
                traktLog.info(TAG, "getWatchedMovies: ${it.size} entries")
            }
        } catch (e: Exception) {
            // Failures are only logged; the session is never cleared here.
            traktLog.warn(TAG, "getWatchedMovies failed (session preserved; next checkHealth will probe)", e)
            null
        }
    }

    suspend fun getWatchedShows(): List<TraktWatchedShow>? {
        val token = bearer() ?: return null
        return try {
            traktApi.getWatchedShows(token).also {
                traktLog.info(TAG, "getWatchedShows: ${it.size} entries")
            }
        } catch (e: Exception) {
            traktLog.warn(TAG, "getWatchedShows failed (session preserved)", e)
            null
        }
    }

    suspend fun getPlaybackMovies(): List<TraktPlaybackMovie>? {
        val token = bearer() ?: return null
        return try {
            traktApi.getPlaybackMovies(token).also {
                traktLog.info(TAG, "getPlaybackMovies: ${it.size} entries")
            }
        } catch (e: Exception) {
            traktLog.warn(TAG, "getPlaybackMovies failed (session preserved)", e)
            null
        }
    }

    suspend fun getPlaybackEpisodes(): List<TraktPlaybackEpisode>? {
        val token = bearer() ?: return null
        return try {
            traktApi.getPlaybackEpisodes(token).also {
                traktLog.info(TAG, "getPlaybackEpisodes: ${it.size} entries")
            }
        } catch (e: Exception) {
            traktLog.warn(TAG, "getPlaybackEpisodes failed (session preserved)", e)
            null
        }
    }

    private companion object {
        /**
         * Six hours in seconds: a token is refreshed once fewer than 21_600 seconds remain.
         */
        const val PROACTIVE_REFRESH_THRESHOLD_SECS = 21_600L
        /**
         * Also six hours, in milliseconds, for throttling health checks.
         */
        const val HEALTH_CHECK_INTERVAL_MS = 21_600_000L
        /**
         * If either credential is blank, refresh and health checks report Transient without a
         * network call.
         */
        const val TRAKT_CLIENT_ID = "YOUR_TRAKT_CLIENT_ID"
        const val TRAKT_CLIENT_SECRET = "YOUR_TRAKT_CLIENT_SECRET"
    }
}
