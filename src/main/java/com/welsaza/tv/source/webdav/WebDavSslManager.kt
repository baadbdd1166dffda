/*
 * Keeps a live set of hostnames from enabled WebDAV sources that allow self-signed certificates,
 * and provides a trust manager and hostname verifier that skip checks for those hosts and use the
 * platform defaults for all others. The init block collects the repository's enabled-source flow
 * on the application scope and rewrites the shared concurrent set. The TLS callbacks read that set
 * on each handshake. applyTo installs both into an OkHttp builder, so clients built from it see
 * later changes to the set at their next handshake.
 */
package com.welsaza.tv.source.webdav

import android.util.Log
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.di.ApplicationScope
import java.net.URI
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedTrustManager
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import okhttp3.OkHttpClient

private const val TAG = "WebDavSslManager"

@Singleton
class WebDavSslManager @Inject constructor(
    private val mediaSourceRepository: MediaSourceRepository,
    @ApplicationScope private val appScope: CoroutineScope
) {
    // Updated whenever the set of enabled sources changes.
    private val bypassHostnames = ConcurrentHashMap.newKeySet<String>()

    init {
        mediaSourceRepository.enabledSources
            .onEach { sources ->
                val hosts = sources
                    .filter { it.sourceType == SourceType.WEBDAV && it.trustSelfSignedCerts }
                    .mapNotNull { hostOf(it.rootPath) }
                    .toSet()
                // Adding before retaining means a host in both the old and new sets is never
                // missing, even briefly, for a concurrent handshake. For example, old {a,b} and
                // new {b,c}: the add gives {a,b,c} and the retain gives {b,c}.
                bypassHostnames.addAll(hosts)
                bypassHostnames.retainAll(hosts)
                Log.d(TAG, "SSL bypass hostnames updated: $bypassHostnames")
            }
            .launchIn(appScope)
    }

    /**
     * Built on first use from the default algorithm with a null keystore, which loads the
     * platform's installed CAs. first() throws if the factory yields no X509TrustManager.
     */
    private val systemTrustManager: X509TrustManager by lazy {
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(null as KeyStore?)
        tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    // Delegates to the system trust manager, except that server checks are skipped for
    // hosts whose source the user allowed self-signed certificates for.
    val trustManager: X509ExtendedTrustManager = object : X509ExtendedTrustManager() {
        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) =
            systemTrustManager.checkClientTrusted(chain, authType)

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String, socket: java.net.Socket) =
            systemTrustManager.checkClientTrusted(chain, authType)

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String, engine: SSLEngine) =
            systemTrustManager.checkClientTrusted(chain, authType)

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) =
            systemTrustManager.checkServerTrusted(chain, authType)

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String, socket: java.net.Socket) {
            // The host is taken from the socket's connected address. Hosts not in the set fall
            // through to the extended system check when it is available, and otherwise to the
            // basic chain check.
            val host = socket.inetAddress?.hostName
            if (host != null && host in bypassHostnames) {
                Log.d(TAG, "SSL cert check bypassed for $host (user-approved self-signed)")
                return
            }
            val sys = systemTrustManager
            if (sys is X509ExtendedTrustManager) sys.checkServerTrusted(chain, authType, socket)
            else sys.checkServerTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String, engine: SSLEngine) {
            // Uses the peer host the engine was created with. A null host skips the set lookup and
            // goes straight to the normal check.
            val host = engine.peerHost
            if (host != null && host in bypassHostnames) {
                Log.d(TAG, "SSL cert check bypassed for $host (user-approved self-signed)")
                return
            }
            val sys = systemTrustManager
            if (sys is X509ExtendedTrustManager) sys.checkServerTrusted(chain, authType, engine)
            else sys.checkServerTrusted(chain, authType)
        }

        // The system CA list is returned unchanged, so bypassed hosts add no issuers.
        override fun getAcceptedIssuers(): Array<X509Certificate> = systemTrustManager.acceptedIssuers
    }

    /**
     * Hosts in the set are accepted whatever names their certificate carries. All other hosts go
     * through the JDK default verifier.
     */
    val hostnameVerifier: javax.net.ssl.HostnameVerifier =
        javax.net.ssl.HostnameVerifier { hostname, session ->
            if (hostname != null && hostname in bypassHostnames) {
                Log.d(TAG, "Hostname verification bypassed for $hostname (user-approved self-signed)")
                true
            } else {
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
        }

    /** Configures [builder] with SSL verification that allows the dynamic self-signed bypass, and returns it. */
    fun applyTo(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // Each call creates a new TLS context holding only this trust manager, with default key
        // managers and randomness. Passing the same trust manager to sslSocketFactory lets OkHttp
        // check chains against it as well.
        val sslContext = SSLContext.getInstance("TLS").apply {
            init(null, arrayOf<TrustManager>(trustManager), null)
        }
        return builder
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .hostnameVerifier(hostnameVerifier)
    }

    private fun hostOf(rootPath: String?): String? =
        rootPath?.let { try { URI(it).host?.removeSurrounding("[", "]")?.lowercase() } catch (_: Exception) { null } }
}
