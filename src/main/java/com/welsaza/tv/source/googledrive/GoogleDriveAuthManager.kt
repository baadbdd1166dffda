package com.welsaza.tv.source.googledrive

import android.util.Log
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.GoogleOAuthTokenApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * Owns the Google Drive access-token lifecycle.
 *
 * Public surface:
 *  - [getAccessToken]    — returns a still-valid access token, refreshing it
 *                          first if necessary.
 *  - [refreshAccessToken] — under [refreshMutex], re-checks the stored token
 *                          and, unless another caller has already replaced it
 *                          with a still-valid one, exchanges the stored
 *                          refresh token for a new access token.
 *
 * Failure taxonomy:
 *  - HTTP 400 on token endpoint → Google returned `invalid_grant`; the
 *                                  refresh token has been rotated or
 *                                  revoked. We rethrow
 *                                  [GoogleDriveReauthRequiredException]
 *                                  and do not clear stored credentials.
 *  - Other HTTP errors           → [GoogleDriveAuthException].
 */
@Singleton
class GoogleDriveAuthManager @Inject constructor(
    private val tokenApi: GoogleOAuthTokenApi,
    private val userPreferencesRepository: UserPreferencesRepository,
) {
    /**
     * Serializes refreshes so that concurrent callers with an expiring token make only one call to
     * the token endpoint.
     */
    private val refreshMutex = Mutex()

    suspend fun getAccessToken(): String {
        val token = userPreferencesRepository.getGoogleDriveAccessToken.first()
        // With no stored expiry this falls to 0, which always counts as expired and forces a
        // refresh.
        val expiry = userPreferencesRepository.getGoogleDriveAccessTokenExpiresAt.first() ?: 0L
        // A blank access token means not connected, and this throws even if a refresh token is
        // stored.
        if (token.isNullOrBlank()) {
            throw GoogleDriveAuthException("Google Drive is not connected.")
        }
        val isExpired = System.currentTimeMillis() >= (expiry - EXPIRY_BUFFER_MS)
        if (!isExpired) return token
        return refreshAccessToken()
    }

    suspend fun refreshAccessToken(): String {
        val seen = userPreferencesRepository.getGoogleDriveAccessToken.first()
        return refreshMutex.withLock {
            // Re-check after acquiring the lock — another caller may have just
            // completed the refresh while we waited.
            val freshExpiry = userPreferencesRepository.getGoogleDriveAccessTokenExpiresAt.first() ?: 0L
            val fresh = userPreferencesRepository.getGoogleDriveAccessToken.first()
            if (!fresh.isNullOrBlank() && fresh != seen && System.currentTimeMillis() < freshExpiry - EXPIRY_BUFFER_MS) {
                return@withLock fresh
            }

            val refreshToken = userPreferencesRepository.getGoogleDriveRefreshToken.first()
            val clientId = userPreferencesRepository.getGoogleDriveClientId.first()
            val clientSecret = userPreferencesRepository.getGoogleDriveClientSecret.first()
            if (refreshToken.isNullOrBlank() || clientId.isNullOrBlank() || clientSecret.isNullOrBlank()) {
                throw GoogleDriveAuthException("Google Drive credentials incomplete; re-pair required.")
            }

            try {
                val resp = tokenApi.refresh(clientId, clientSecret, refreshToken)
                val newAccessToken = resp.access_token
                    ?: throw GoogleDriveAuthException("Token endpoint returned no access_token.")
                // With expires_in of 3600, the new expiry is now + 3,600,000 ms, and it counts as
                // expired after 3,300,000 ms.
                val expiresInSec = resp.expires_in ?: 3600L
                val newExpiry = System.currentTimeMillis() + expiresInSec * 1000L
                userPreferencesRepository.updateGoogleDriveAccessToken(newAccessToken, newExpiry)
                // Persist a new refresh token if the response carries one.
                // Empty string deliberately treated as absent.
                resp.refresh_token?.takeIf { it.isNotBlank() }?.let {
                    userPreferencesRepository.updateGoogleDriveRefreshToken(it)
                }
                Log.i(TAG, "refreshAccessToken: refreshed; new expiry in ${expiresInSec}s")
                newAccessToken
            } catch (e: HttpException) {
                when (e.code()) {
                    // Any 400 is treated as a revoked or rotated grant, and stored credentials are
                    // left in place.
                    400 -> {
                        Log.e(TAG, "refreshAccessToken: refresh token rejected (invalid_grant)")
                        throw GoogleDriveReauthRequiredException(e)
                    }
                    else -> {
                        Log.e(TAG, "refreshAccessToken: HTTP ${e.code()}", e)
                        throw GoogleDriveAuthException("Token refresh failed: HTTP ${e.code()}", e)
                    }
                }
            } catch (e: Exception) {
                // A missing access_token throws GoogleDriveAuthException inside the try, so the
                // generic catch below would wrap it again; it is rethrown unchanged here.
                if (e is GoogleDriveAuthException) throw e
                Log.e(TAG, "refreshAccessToken: unexpected error", e)
                throw GoogleDriveAuthException("Token refresh failed: ${e.message}", e)
            }
        }
    }

    companion object {
        private const val TAG = "GoogleDriveAuthManager"
        /**
         * Five minutes. A token is treated as expired this long before its stored expiry, so it
         * never lapses during a request.
         */
        private const val EXPIRY_BUFFER_MS = 300_000L
    }
}
