package com.welsaza.tv.source.googledrive

import android.util.Log
import java.net.HttpURLConnection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * OkHttp [Interceptor] that attaches `Authorization: Bearer <access>`
 * to every request bound for a Google API host.
 *
 * Runs on the OkHttp thread; the access-token acquisition is a suspend
 * function, so it is bridged via `runBlocking`.
 *
 * Behaviour:
 *
 *  - Skip requests to `oauth2.googleapis.com` (recursion guard for the
 *    token requests themselves).
 *  - Skip requests to any host outside [GOOGLE_API_HOSTS].
 *  - Otherwise acquire an access token, attach the header, proceed.
 *    On a 401 from the wrapped chain, force-refresh once via
 *    `refreshAccessToken()` and retry once with the new token. If the
 *    retry also 401s, that response is returned as-is.
 *  - On auth failure while obtaining or refreshing the token, a
 *    synthetic 401 Response is returned instead of throwing.
 */
@Singleton
class GoogleDriveAuthInterceptor @Inject constructor(
    private val authManager: GoogleDriveAuthManager,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val origRequest = chain.request()
        // Recursion guard — token requests go to this host and must
        // not get a token attached themselves.
        if (origRequest.url.host == OAUTH_HOST) {
            return chain.proceed(origRequest)
        }
        // Only attach tokens for Google API hosts; never leak the
        // token to a non-Google host.
        if (origRequest.url.host !in GOOGLE_API_HOSTS) {
            return chain.proceed(origRequest)
        }
        val accessToken = try {
            // This blocks the OkHttp thread until the auth manager returns a token or throws.
            runBlocking { authManager.getAccessToken() }
        } catch (e: GoogleDriveAuthException) {
            Log.w(TAG, "intercept: getAccessToken failed: ${e.message}")
            // GoogleDriveReauthRequiredException is a subtype, so it lands here too. The caller
            // gets a 401 instead of an exception, and the request never reaches the network.
            return synthetic401(origRequest, "unauthorized")
        }
        val firstResponse = chain.proceed(authed(origRequest, accessToken))
        // Retry once on 401 with a force-refreshed token. If the retry
        // also 401s the response is returned as-is — no loop.
        if (firstResponse.code != HttpURLConnection.HTTP_UNAUTHORIZED) {
            return firstResponse
        }
        // The first response must be closed before calling proceed again, or its connection and
        // body stay held. Its 401 body is discarded.
        firstResponse.close()
        val freshToken = try {
            runBlocking { authManager.refreshAccessToken() }
        } catch (e: GoogleDriveAuthException) {
            Log.w(TAG, "intercept: refresh after 401 failed: ${e.message}")
            return synthetic401(origRequest, "refresh_failed")
        }
        // This is returned even if it is another 401. Only one refresh happens per request.
        val retriedResponse = chain.proceed(authed(origRequest, freshToken))
        return retriedResponse
    }

    /**
     * header() replaces any Authorization header already on the request rather than adding a
     * second one.
     */
    private fun authed(req: Request, token: String): Request =
        req.newBuilder().header("Authorization", "Bearer $token").build()

    /**
     * Synthesise a 401 [Response] so the caller's existing 401
     * handler fires. The synthetic body is empty and the message
     * names the cause so logs can disambiguate from a real Drive
     * 401.
     */
    private fun synthetic401(req: Request, reason: String): Response =
        Response.Builder()
            .request(req)
            .protocol(Protocol.HTTP_1_1)
            .code(HttpURLConnection.HTTP_UNAUTHORIZED)
            .message(reason)
            .body(ResponseBody.create(null, ByteArray(0)))
            .build()

    companion object {
        private const val TAG = "GoogleDriveAuthIntcp"
        private const val OAUTH_HOST = "oauth2.googleapis.com"
        /**
         * Hosts the Drive HTTP traffic flows to; only these get the
         * bearer token.
         */
        private val GOOGLE_API_HOSTS = setOf(
            "www.googleapis.com",
            "googleapis.com",
            "drive.googleapis.com",
        )
    }
}
