/*
 * Keeps Dropbox OAuth credentials in SharedPreferences and hands out SDK clients built from them.
 * Credentials arrive in one of two ways: a PKCE authorize URL whose redirect is finished by a
 * token-endpoint exchange, or tokens polled from a web server by session id. Every successful path
 * ends in saveCredential, which writes the token fields and sets the connected flag in
 * UserPreferencesRepository; clearCredential removes the fields and clears the flag. getClient
 * reads the stored credential and refreshes it through a server proxy when it is within ten
 * minutes of expiry. startOAuthPKCERequest must run before tryFinishFromRedirect, because the
 * verifier and state it stores are consumed there. Most network methods run on Dispatchers.IO and
 * report failure by returning false, while getClient throws DropboxAuthException.
 */
package com.welsaza.tv.source.dropbox

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.ApiHostInterceptor
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.http.OkHttp3Requestor
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2
import java.io.OutputStreamWriter
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * There is one injected instance, so the lazy appKey and redirectScheme are read from prefs once
 * and later writes to those keys are not seen by this object.
 */
@Singleton
class DropboxAuthManager @Inject constructor(
    private val prefs: SharedPreferences,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    /**
     * Preference keys and endpoints shared by every method below.
     */
    companion object {
        private const val TAG = "DropboxAuthManager"
        private const val KEY_ACCESS_TOKEN = "dbx_access_token"
        private const val KEY_REFRESH_TOKEN = "dbx_refresh_token"
        private const val KEY_EXPIRES_AT = "dbx_expires_at"
        /**
         * Records the app key a stored credential was issued for; refreshToken compares it with
         * the current appKey.
         */
        private const val KEY_APP_KEY_USED = "dbx_app_key_used"
        private const val KEY_PKCE_CODE_VERIFIER = "dbx_pkce_code_verifier"
        private const val KEY_PKCE_STATE = "dbx_pkce_state"
        private const val KEY_UID = "dbx_uid"
        private const val KEY_DEVICE_CODE = "dbx_device_code"
        /**
         * These three keys are public and must be written into prefs by other code before any lazy
         * property that reads them is first accessed.
         */
        const val KEY_APP_KEY_SECRET = "dbx_app_key"
        const val KEY_APP_SECRET = "dbx_app_secret"
        const val KEY_REDIRECT_SCHEME = "dbx_redirect_scheme"

        // Renew 10 minutes before actual expiration to be safe
        private const val TOKEN_EXPIRY_THRESHOLD_MS: Long = 10 * 60 * 1000

        // Standard Dropbox Endpoints
        private const val URL_TOKEN = "https://api.dropboxapi.com/oauth2/token"
        /**
         * Both the code_challenge_method and the scope list are sent to this endpoint as query
         * parameters by startOAuthPKCERequest.
         */
        private const val URL_AUTHORIZE = "https://www.dropbox.com/oauth2/authorize"
        // Device Code Endpoint
        private const val URL_DEVICE_AUTHORIZE_INITIATE = "https://api.dropboxapi.com/oauth2/device/code"

        /**
         * refreshTokenViaServer posts the refresh token here as JSON rather than calling URL_TOKEN
         * directly.
         */
        private const val URL_REFRESH_PROXY = "https://www.mediabox.example/api/dropbox/refresh"

        // Required Scopes
        private val REQUIRED_SCOPES = listOf(
            "account_info.read",
            "files.content.read",
            "files.content.write",
            "files.metadata.read",
            "sharing.read"
        )
    }

    // --- Configuration Properties ---
    private val appKey: String by lazy {
        // A missing key throws IllegalStateException on first access; because a Kotlin lazy
        // initializer that throws is retried, a later access succeeds once the key exists.
        prefs.getString(KEY_APP_KEY_SECRET, null) ?: throw IllegalStateException("Dropbox App Key not found in SharedPreferences")
    }

    /**
     * Read lazily and only once, like appKey, and it throws the same way when the key is missing.
     */
    private val redirectScheme: String by lazy {
        prefs.getString(KEY_REDIRECT_SCHEME, null) ?: throw IllegalStateException("Dropbox redirect scheme not found in SharedPreferences")
    }

    val redirectUri: String by lazy {
        "$redirectScheme://1/connect"
    }

    // --- SDK Client Configuration ---
    private val okHttpClient by lazy {
        // These timeouts apply only to SDK calls. The HttpURLConnection requests in this class do
        // not use this client; they open through ApiHostInterceptor.openConnection, so the
        // welsaza.apiHost setting reaches both.
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(ApiHostInterceptor())
            .build()
    }

    /**
     * OkHttp3Requestor routes SDK requests through okHttpClient, so they get its timeouts and
     * ApiHostInterceptor.
     */
    private val requestConfig by lazy {
        DbxRequestConfig.newBuilder("MediaBoxTV/1.0")
            .withHttpRequestor(OkHttp3Requestor(okHttpClient))
            .build()
    }

    // --- Helper Methods ---

    private fun isSslTrustError(throwable: Throwable?): Boolean {
        // Walks the exception and its cause chain until one matches or the chain ends.
        var current: Throwable? = throwable
        while (current != null) {
            // A null message becomes empty so the contains checks below simply fail for it.
            val message = current.message ?: ""
            // Matches on type or on message text, so a wrapper exception whose text names a
            // certificate or handshake failure also counts.
            if (current is CertPathValidatorException ||
                current is SSLHandshakeException ||
                current is CertificateException ||
                message.contains("CertPathValidatorException", ignoreCase = true) ||
                message.contains("Trust anchor", ignoreCase = true) ||
                message.contains("handshake alert", ignoreCase = true)
            ) {
                return true
            }
            current = current.cause
        }
        return false
    }

    /**
     * Returns null when there is no access token, even if a refresh token is stored.
     */
    private fun getCredential(): DbxCredential? {
        val accessToken = prefs.getString(KEY_ACCESS_TOKEN, null)
        val refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null)
        // A missing expiry reads as 0, and isTokenExpired then treats the credential as expired,
        // so a refresh is attempted first.
        val expiresAtTimestamp = prefs.getLong(KEY_EXPIRES_AT, 0L)
        // Falls back to the current appKey when no issuing key was recorded.
        val appKeyUsed = prefs.getString(KEY_APP_KEY_USED, null) ?: appKey
        return if (accessToken != null) {
            DbxCredential(
                accessToken,
                expiresAtTimestamp,
                refreshToken,
                appKeyUsed
            )
        } else null
    }

    /**
     * Uses commit, so the removal is written before the connected flag is cleared; this is safe on
     * the IO dispatcher.
     */
    private suspend fun clearCredential() = withContext(Dispatchers.IO) {
        Log.i(TAG, "clearCredential: Clearing all Dropbox credentials.")
        // Also drops any pending PKCE verifier, state and device code, so an unfinished sign-in
        // can no longer be completed.
        prefs.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_EXPIRES_AT)
            .remove(KEY_UID)
            .remove(KEY_APP_KEY_USED)
            .remove(KEY_PKCE_CODE_VERIFIER)
            .remove(KEY_PKCE_STATE)
            .remove(KEY_DEVICE_CODE)
            .commit()
        userPreferencesRepository.setIsDropboxConnected(false)
    }

    // --- Authentication and State Management ---

    fun isAuthenticated(): Boolean {
        // Checks only that an access token is present, not whether it has expired.
        return prefs.getString(KEY_ACCESS_TOKEN, null) != null
    }

    /**
     * Checks if the Dropbox connection is healthy by attempting a lightweight API call.
     * If it fails for a reason other than an SSL trust error, it attempts to refresh the token and try again once.
     * @return True if the connection is considered healthy, false otherwise.
     */
    suspend fun isConnectionHealthy(): Boolean = withContext(Dispatchers.IO) {
        // Without a stored credential, no API call is made at all.
        if (getCredential() == null) {
            Log.w(TAG, "isConnectionHealthy: No credentials found.")
            return@withContext false
        }

        try {
            // Try a lightweight API call. Listing root with limit 1 is fast.
            getClient().files().listFolderBuilder("").withLimit(1).start()
            Log.d(TAG, "isConnectionHealthy: Health check OK")
            true
        } catch (e: Exception) {
            // SSL trust failures return at once, since a new token would not change the
            // certificate result.
            if (isSslTrustError(e)) {
                Log.e(TAG, "isConnectionHealthy: Health check failed due to SSL trust issue.", e)
                return@withContext false
            }
            Log.w(TAG, "isConnectionHealthy: Health check failed, attempting token refresh. Error: ${e.message}")
            // runCatching turns any exception from refreshToken into false, so this path does not
            // throw.
            if (runCatching { refreshToken() }.getOrDefault(false)) {
                try {
                    // A single retry with the freshly saved credential; a second failure is final.
                    getClient().files().listFolderBuilder("").withLimit(1).start()
                    Log.d(TAG, "isConnectionHealthy: Health check OK after refresh.")
                    true
                } catch (e2: Exception) {
                    Log.e(TAG, "isConnectionHealthy: Final health check failed after refresh.", e2)
                    false
                }
            } else {
                Log.e(TAG, "isConnectionHealthy: Refresh failed.")
                false
            }
        }
    }

    // --- OAuth Response Handler ---

    /**
     * Generates the URL for the manual OAuth 2.0 PKCE flow.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun startOAuthPKCERequest(): String {
        Log.i(TAG, "startOAuthPKCERequest: Initiating PKCE flow.")
        // The verifier stays in prefs and only its SHA-256 challenge goes into the URL.
        val (codeVerifier, codeChallenge) = generatePkcePair()
        // 32 random bytes encode to 43 URL-safe characters without padding.
        val state = randomUrlSafe(32)

        // apply is asynchronous, but the in-memory prefs see the values at once; calling this
        // again overwrites them and invalidates any earlier URL.
        prefs.edit()
            .putString(KEY_PKCE_CODE_VERIFIER, codeVerifier)
            .putString(KEY_PKCE_STATE, state)
            .apply()

        // Scopes are joined with single spaces.
        val scopeString = REQUIRED_SCOPES.joinToString(" ")
        // token_access_type=offline asks for a refresh token, and S256 names the hash used in
        // generatePkcePair.
        return Uri.parse(URL_AUTHORIZE).buildUpon()
            .appendQueryParameter("client_id", appKey)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("code_challenge", codeChallenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("token_access_type", "offline")
            .appendQueryParameter("scope", scopeString)
            .appendQueryParameter("state", state)
            .build().toString()
    }

    suspend fun tryFinishFromRedirect(uri: Uri): Boolean {
        Log.i(TAG, "tryFinishFromRedirect: Finishing flow from redirect URI.")
        // code and state are read from the redirect's query string.
        val authCode = uri.getQueryParameter("code")
        val returnedState = uri.getQueryParameter("state")
        val expectedState = prefs.getString(KEY_PKCE_STATE, null)
        val codeVerifier = prefs.getString(KEY_PKCE_CODE_VERIFIER, null)
        // The state and verifier are removed before validation, so each pair works once, even when
        // this attempt fails.
        prefs.edit().remove(KEY_PKCE_STATE).remove(KEY_PKCE_CODE_VERIFIER).apply()

        if (authCode == null) {
            Log.e(TAG, "tryFinishFromRedirect: Code missing from redirect.")
            return false
        }
        // A null expected state means no request is pending, and the redirect is rejected.
        if (expectedState == null || expectedState != returnedState) {
            Log.e(TAG, "tryFinishFromRedirect: State mismatch or missing.")
            return false
        }
        if (codeVerifier == null) {
            Log.e(TAG, "tryFinishFromRedirect: Code verifier missing.")
            return false
        }
        // redirect_uri must equal the value sent in the authorize request, which is why both use
        // the same property.
        return exchangeGenericCodeForToken(
            mapOf(
                "grant_type" to "authorization_code",
                "code" to authCode,
                "redirect_uri" to redirectUri,
                "client_id" to appKey,
                "code_verifier" to codeVerifier
            )
        )
    }

    /**
     * Makes one poll per call; repeating until it returns true is left to the caller.
     */
    suspend fun pollWebServerForToken(sessionId: String): Boolean = withContext(Dispatchers.IO) {
        val serverUrl = "https://www.mediabox.example/api/check-status?session_id=$sessionId"

        return@withContext try {
            val connection = ApiHostInterceptor.openConnection(serverUrl).apply {
                requestMethod = "GET"
            }

            val responseCode = connection.responseCode
            // The error stream is read for non-2xx codes, but only an exact 200 counts as success.
            val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()

            if (responseCode != 200) {
                return@withContext false
            }

            val json = JSONObject(body)

            // A 200 reply without accessToken means the session is not ready yet.
            if (!json.has("accessToken")) {
                return@withContext false
            }

            Log.i(TAG, "pollWebServerForToken: Successfully received token from server.")
            val accessToken = json.getString("accessToken")
            // A blank refresh token becomes null, so saveCredential keeps any refresh token
            // already stored.
            val refreshToken = json.optString("refreshToken", "").takeIf { it.isNotBlank() }
            var expiresAt = json.getLong("expiresAt")

            // Small values are a lifetime in seconds rather than an absolute timestamp in milliseconds
            if (expiresAt <= 10_000_000_000L) {
                expiresAt = expiresAt * 1000L + System.currentTimeMillis()
            }

            // Saved under the current appKey, so refreshToken later sees matching keys.
            saveCredential(
                DbxCredential(
                    accessToken,
                    expiresAt,
                    refreshToken,
                    appKey
                )
            )
            true
        } catch (e: Exception) {
            Log.e(TAG, "pollWebServerForToken: Error polling server: ${e.message}")
            false
        }
    }

    // --- Helper Methods ---

    internal fun isTokenExpired(credentialToCheck: DbxCredential? = null): Boolean {
        // No credential at all counts as expired.
        val credential = credentialToCheck ?: getCredential() ?: return true
        // A credential with no expiry counts as valid.
        val expirationTime = credential.expiresAt ?: return false // If no expiry, assume it's not expired

        // With expiresAt at 1,000,000 ms and a 600,000 ms threshold, the token counts as expired
        // from 400,000 ms onward.
        return if (System.currentTimeMillis() >= (expirationTime - TOKEN_EXPIRY_THRESHOLD_MS)) {
            Log.d(TAG, "isTokenExpired: Token is expired or near expiry.")
            true
        } else {
            false
        }
    }

    /** Attempts to refresh the access token using the stored refresh token. */
    suspend fun refreshToken(): Boolean {
        Log.i(TAG, "refreshToken: Attempting to refresh token.")
        // Reads the stored credential each time, so a token saved moments earlier is used.
        val credential = getCredential()
        val refreshTokenValue = credential?.refreshToken
        val storedAppKey = credential?.appKey

        if (refreshTokenValue.isNullOrBlank()) {
            Log.e(TAG, "refreshToken: No refresh token available.")
            return false
        }

        if (storedAppKey.isNullOrBlank()) {
            Log.e(TAG, "refreshToken: No app key stored.")
            return false
        }

        // A credential issued for a different app key cannot be refreshed with the current one.
        if (storedAppKey != appKey) {
            Log.w(TAG, "refreshToken: App key mismatch, clearing credentials.")
            clearCredential()
            return false
        }

        // The refresh itself runs on the IO dispatcher inside refreshTokenViaServer.
        return refreshTokenViaServer(refreshTokenValue)
    }

    /**
     * Refreshes the token using the server-side proxy.
     */
    private suspend fun refreshTokenViaServer(refreshToken: String): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            Log.d(TAG, "refreshTokenViaServer: Calling refresh proxy.")
            val connection = ApiHostInterceptor.openConnection(URL_REFRESH_PROXY).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val body = JSONObject().put("refresh_token", refreshToken)
            // The body is {"refresh_token": ...} as UTF-8; closing the writer sends it before the
            // response code is read.
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer -> writer.write(body.toString()) }

            val responseCode = connection.responseCode
            val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
            val responseBody = stream?.bufferedReader()?.use { it.readText() }.orEmpty()

            // Any non-2xx reply is logged with its body and returns false without touching stored
            // credentials.
            if (responseCode !in 200..299) {
                Log.e(TAG, "refreshTokenViaServer: Proxy returned error $responseCode: $responseBody")
                return@withContext false
            }

            val json = JSONObject(responseBody)
            val newAccessToken = json.getString("access_token")
            // expires_at is taken as an absolute millisecond time, while expires_in is seconds
            // from now, so 14400 gives now + 14,400,000.
            val newExpiresAt = json.run {
                // Use 'expires_at' if present, otherwise calculate it from 'expires_in'.
                if (has("expires_at")) getLong("expires_at")
                else System.currentTimeMillis() + (getLong("expires_in") * 1000)
            }

            Log.i(TAG, "refreshTokenViaServer: Token refreshed successfully.")
            // The existing refresh token is kept.
            saveCredential(DbxCredential(newAccessToken, newExpiresAt, refreshToken, appKey))
            true
        } catch (e: Exception) {
            Log.e(TAG, "refreshTokenViaServer: Exception during refresh: ${e.message}")
            false
        }
    }

    /** Exchanges the given parameters at the token endpoint and saves the resulting credential. */
    private suspend fun exchangeGenericCodeForToken(
        params: Map<String, String>
    ): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            Log.d(TAG, "exchangeGenericCodeForToken: Exchanging code for token.")
            val connection = ApiHostInterceptor.openConnection(URL_TOKEN).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                doOutput = true
            }
            // The body is form-encoded by encodeParameters and written with the platform default
            // charset; the encoded output is ASCII only.
            connection.outputStream.use { it.write(encodeParameters(params).toByteArray()) }

            val responseCode = connection.responseCode
            val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            // Non-2xx replies log the error body and return false.
            if (responseCode !in 200..299) {
                Log.e(TAG, "exchangeGenericCodeForToken: Dropbox returned error $responseCode: $body")
                return@withContext false
            }

            val json = JSONObject(body)
            val accessToken = json.getString("access_token")
            val newRefreshToken = json.optString("refresh_token", "").takeIf { it.isNotBlank() }
            // The authorization-code params carry no refresh_token, so this may be null and
            // saveCredential then keeps the stored one.
            val refreshTokenToSave = newRefreshToken ?: params["refresh_token"]

            // expires_in is required; getLong throws when it is absent, and the catch returns
            // false.
            val expiresInMs = json.getLong("expires_in") * 1000 + System.currentTimeMillis()

            Log.i(TAG, "exchangeGenericCodeForToken: Token exchange successful.")
            saveCredential(
                DbxCredential(
                    accessToken,
                    expiresInMs,
                    refreshTokenToSave,
                    appKey
                )
            )

            true
        } catch (e: Exception) {
            Log.e(TAG, "exchangeGenericCodeForToken: Exception during exchange: ${e.message}")
            false
        }
    }

    /** Gets the Dropbox client, automatically refreshing the token if needed. */
    @Throws(DropboxAuthException::class)
    suspend fun getClient(): DbxClientV2 {
        // Throws when no access token is stored, before any network call.
        val credential = getCredential() ?: throw DropboxAuthException("Authentication required.")

        // Check if token is expired (or about to expire)
        val isExpired = isTokenExpired(credential)

        // If expired, try to refresh
        if (isExpired) {
            Log.d(TAG, "getClient: Token expired, attempting automatic refresh.")
            // A failed refresh is turned into DropboxAuthException, so callers never get a client
            // holding an expired token.
            val refreshed = refreshToken()
            if (!refreshed) {
                Log.e(TAG, "getClient: Automatic refresh failed.")
                throw DropboxAuthException("Token refresh failed.")
            }
            // Reads the credential again because refreshTokenViaServer has just saved a new one;
            // apply updates the in-memory prefs immediately.
            return DbxClientV2(requestConfig, getCredential()!!)
        }

        // Return configured client
        return DbxClientV2(requestConfig, credential)
    }

    /** Clears local credentials. */
    suspend fun signOut() {
        Log.i(TAG, "signOut: Signing out of Dropbox.")
        // Only local state is removed; nothing is sent to Dropbox.
        clearCredential()
    }

    private suspend fun saveCredential(credential: DbxCredential) = withContext(Dispatchers.IO) {
        Log.d(TAG, "saveCredential: Saving new DbxCredential. ExpiresAt: ${credential.expiresAt}, HasRefreshToken: ${credential.refreshToken != null}")

        // If the new credential carries no refresh token, preserve the existing one.
        val existingRefreshToken = prefs.getString(KEY_REFRESH_TOKEN, null)
        // A null or blank incoming refresh token keeps the existing one, so a refresh reply
        // without a token does not sign the user out.
        val refreshTokenToSave = if (credential.refreshToken.isNullOrBlank()) {
            existingRefreshToken // Keep the old one
        } else {
            credential.refreshToken // Use the new one
        }

        // The access token, refresh token, expiry and app key are written in one edit; a null
        // expiry is stored as 0, which isTokenExpired treats as expired.
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, credential.accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshTokenToSave) // Use the resolved token
            .putLong(KEY_EXPIRES_AT, credential.expiresAt ?: 0L)
            .putString(KEY_APP_KEY_USED, credential.appKey)
            .apply()

        // The connected flag is set only after the prefs edit has been queued.
        userPreferencesRepository.setIsDropboxConnected(true)
    }

    private fun generatePkcePair(): Pair<String, String> {
        val secureRand = SecureRandom()
        val bytes = ByteArray(32)
        secureRand.nextBytes(bytes)
        // URL-safe Base64 with no wrap and no padding yields a 43-character verifier from 32
        // bytes.
        val codeVerifier = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val sha256 = MessageDigest.getInstance("SHA-256")
        // The hash is taken over the ASCII text of the verifier, not over the raw random bytes.
        val digest = sha256.digest(codeVerifier.toByteArray(Charsets.US_ASCII))
        // The 32-byte digest also encodes to 43 URL-safe characters.
        val codeChallenge = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return Pair(codeVerifier, codeChallenge)
    }

    private fun randomUrlSafe(numBytes: Int): String {
        val rand = SecureRandom()
        val bytes = ByteArray(numBytes)
        rand.nextBytes(bytes)
        // Uses the same flags as the PKCE verifier, so the result can go into a URL without
        // escaping.
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    /**
     * Each key and value is encoded on its own and the pairs are joined with &; URLEncoder turns a
     * space into +, so "a b" becomes "a+b".
     */
    private fun encodeParameters(params: Map<String, String>): String {
        return params.entries.joinToString("&") {
            "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}"
        }
    }
}
