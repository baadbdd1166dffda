package com.welsaza.tv.source.webdav

import android.util.Log

import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.source.smb.CredentialsManager

import java.net.URI
import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

private const val TAG = "WebDavAuthInterceptor"

/**
 * Adds the Basic Auth `Authorization` header stored for the enabled WebDAV source
 * whose root URL matches the request's host and port.
 *
 * The cache is keyed by "<host>:<port>".
 *
 * Hosts with no matching source or no stored credential are added to noAuthHosts so
 * subsequent requests bypass the lookup entirely and proceed without auth.
 */
@Singleton
class WebDavAuthInterceptor @Inject constructor(
    private val mediaSourceRepository: MediaSourceRepository,
    private val credentialsManager: CredentialsManager
) : Interceptor {

    private val authCache = ConcurrentHashMap<String, String>()  // "host:port" → "Basic <b64>"
    private val noAuthHosts = ConcurrentHashMap.newKeySet<String>() // hosts that definitively have no credential

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // OkHttp fills in the scheme's default port when the URL omits one, so this key always
        // carries an explicit port, as hostPortOf does.
        val hostPort = "${request.url.host}:${request.url.port}"

        // Fast path: already known to be credential-free, skip DB entirely
        if (hostPort in noAuthHosts) return chain.proceed(request)

        // Resolve or cache
        val authHeader = authCache[hostPort] ?: resolveAuth(hostPort)
        if (authHeader == null) return chain.proceed(request)

        // header() replaces any Authorization header already on the request.
        return chain.proceed(request.newBuilder().header("Authorization", authHeader).build())
    }

    private fun resolveAuth(hostPort: String): String? {
        return try {
            // intercept is synchronous, so the repository flow is blocked on, and first() reads
            // only the current list of enabled sources.
            val source = runBlocking {
                mediaSourceRepository.enabledSources.first()
                    .firstOrNull { it.sourceType == SourceType.WEBDAV && hostPortOf(it.rootPath) == hostPort }
            }
            if (source == null) {
                noAuthHosts.add(hostPort)
                return null
            }
            val uuid = source.credentialUuid
            if (uuid == null) {
                noAuthHosts.add(hostPort)
                return null
            }
            val username = credentialsManager.getSmbUsername(uuid)
            if (username == null) {
                noAuthHosts.add(hostPort)
                return null
            }
            // A missing password is sent as empty, so a stored username alone still produces a
            // Basic header.
            val password = credentialsManager.getSmbPassword(uuid) ?: ""
            val header = Credentials.basic(username, password)
            authCache[hostPort] = header
            header
        } catch (e: Exception) {
            Log.w(TAG, "Failed to resolve WebDAV auth for $hostPort", e)
            // Failures are not remembered, so the next request for the host resolves again.
            null
        }
    }

    /** Discards the cached auth state for [hostPort] so it is resolved again on the next request. */
    fun invalidate(hostPort: String) {
        authCache.remove(hostPort)
        noAuthHosts.remove(hostPort)
    }

    private fun hostPortOf(rootPath: String?): String? {
        rootPath ?: return null
        return try {
            val uri = URI(rootPath)
            val host = uri.host?.removeSurrounding("[", "]")?.lowercase() ?: return null
            val scheme = uri.scheme ?: "http"
            val port = if (uri.port > 0) uri.port else if (scheme == "https") 443 else 80
            "$host:$port"
        } catch (e: Exception) {
            null
        }
    }
}
