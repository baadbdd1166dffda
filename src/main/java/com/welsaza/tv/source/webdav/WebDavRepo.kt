/*
 * Lists WebDAV folders with PROPFIND requests and turns each listing into callbacks for media
 * files, NFO files, subtitle sidecars and artwork. scanSingleFolder looks up the source and its
 * stored credential, gets an OkHttpClient cached per credential UUID and trust flag, and starts
 * scanDirectoryRecursive, which descends into subfolders in parallel. At most PROPFIND_CONCURRENCY
 * listings are in flight for the whole scan, and a shared AtomicBoolean records any subtree that
 * could not be listed. Every listing goes through propfind, which throws unless the 207 body
 * parses through its closing multistatus tag, so retries see truncated replies as failures.
 */
package com.welsaza.tv.source.webdav

import android.util.Log
import android.util.Xml
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.sync.NfoEvent
import com.welsaza.tv.data.sync.NfoResolver
import com.welsaza.tv.source.smb.CredentialsManager
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.SubtitleSidecarMatcher
import com.welsaza.tv.util.hasArtworkKeyword
import com.welsaza.tv.util.isSystemJunkFile
import com.welsaza.tv.util.resolvePackName
import java.io.StringReader
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.xmlpull.v1.XmlPullParser

private const val TAG = "WebDavRepo"
/**
 * One semaphore with this many permits is shared by a whole scan, so it caps PROPFIND requests
 * across every subtree at once, not per folder.
 */
private const val PROPFIND_CONCURRENCY = 4
/**
 * Media files smaller than this are skipped; an entry with no getcontentlength parses as 0 and is
 * skipped too.
 */
private const val MIN_MEDIA_SIZE_BYTES = 1_048_576L // 1 MB

/**
 * Matched against the lowercased name with endsWith, so "Film.MKV" counts but "film.mkv.part" does
 * not.
 */
private val MEDIA_EXTENSIONS = listOf(".mp4", ".mkv", ".avi", ".mov", ".m4v", ".wmv")
private val IMAGE_EXTENSIONS = listOf(".jpg", ".jpeg", ".png", ".webp", ".svg")

// PROPFIND body requesting resourcetype, getcontentlength, getlastmodified and displayname.
private val PROPFIND_BODY = """<?xml version="1.0" encoding="utf-8"?>
<D:propfind xmlns:D="DAV:">
  <D:prop>
    <D:resourcetype/>
    <D:getcontentlength/>
    <D:getlastmodified/>
    <D:displayname/>
  </D:prop>
</D:propfind>""".trimIndent()

/**
 * Each public entry point reads the source's credential UUID, fetches username and password from
 * CredentialsManager (empty strings when absent) and reuses the cached client for that UUID and
 * trust flag.
 */
@Singleton
class WebDavRepo @Inject constructor(
    private val mediaSourceRepository: MediaSourceRepository,
    private val credentialsManager: CredentialsManager
) {
    // Cache of OkHttpClient per credential UUID and trust mode
    private val clientCache = java.util.concurrent.ConcurrentHashMap<String, OkHttpClient>()
    // SimpleDateFormat keeps mutable parse state, and dates are parsed on several IO threads at
    // once during parallel scans, so each thread gets its own instance.
    private val httpDateFormat = java.lang.ThreadLocal.withInitial {
        java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US)
    }

    /** Evict cached clients for a credential. */
    fun invalidateClientCache(credentialUuid: String?) {
        // Clients are keyed only by UUID and trust flag, so changed credentials keep using the old
        // client until this eviction runs.
        if (credentialUuid == null) return
        // Invalidate both trust-all and strict variants for this credential
        clientCache.remove("$credentialUuid:true")
        clientCache.remove("$credentialUuid:false")
    }

    /** Get or build a cached client for a credential + trust strategy pair. */
    private fun getOrBuildClient(uuid: String?, trustSelfSigned: Boolean, user: String, pass: String): OkHttpClient =
        clientCache.getOrPut("$uuid:$trustSelfSigned") { buildClientForCredentials(user, pass, trustSelfSigned) }

    /** Probe a source to check whether it is reachable with its credentials. */
    suspend fun probeSource(source: SourceInstance): Boolean = withContext(Dispatchers.IO) {
        try {
            val credUuid = source.credentialUuid
            val username = credUuid?.let { credentialsManager.getSmbUsername(it) } ?: ""
            val password = credUuid?.let { credentialsManager.getSmbPassword(it) } ?: ""
            val client = getOrBuildClient(credUuid, source.trustSelfSignedCerts, username, password)
            // A null rootPath returns false from inside the try; any HTTP or parse failure in the
            // Depth 0 PROPFIND lands in the catch and also yields false.
            propfind(client, source.rootPath ?: return@withContext false, depth = 0)
            true
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled probe stops its caller instead of being
            // reported as an unreachable source.
            if (e is kotlinx.coroutines.CancellationException) throw e
            false
        }
    }

    /** List top-level subfolders at a URL (one level deep via PROPFIND Depth:1). */
    suspend fun listSubfolders(
        url: String,
        username: String,
        password: String,
        trustSelfSigned: Boolean = false
    ): List<WebDavEntry> = withContext(Dispatchers.IO) {
        // Builds a fresh client on every call instead of using clientCache, since no credential
        // UUID is known here.
        val client = buildClientForCredentials(username, password, trustSelfSigned)
        propfind(client, url, depth = 1)
            .filter { it.isDirectory && it.href.normalizeUrl() != url.normalizeUrl() }
            .sortedBy { it.name }
    }

    /** Scan a specific WebDAV folder path recursively. */
    suspend fun scanSingleFolder(
        folder: SyncedFolderV2,
        sourceId: String,
        onFile: suspend (
            sourceId: String,
            path: String,
            filename: String,
            packName: String?,
            sizeBytes: Long,
            lastModified: Long,
            siblingSubtitlePaths: List<String>,
            assets: LocalAssets
        ) -> Unit,
        onNfo: suspend (NfoEvent) -> Unit = {}
    ): Boolean = withContext(Dispatchers.IO) {
        val source = mediaSourceRepository.getSourceById(sourceId) ?: return@withContext false
        val credUuid = source.credentialUuid
        val username = credUuid?.let { credentialsManager.getSmbUsername(it) } ?: ""
        val password = credUuid?.let { credentialsManager.getSmbPassword(it) } ?: ""
        val client = getOrBuildClient(credUuid, source.trustSelfSignedCerts, username, password)

        // Shared by all concurrent subtrees; any failed listing sets it and it is never cleared
        // during the scan.
        val hadPartialFailure = java.util.concurrent.atomic.AtomicBoolean(false)
        val semaphore = kotlinx.coroutines.sync.Semaphore(PROPFIND_CONCURRENCY)
        
        scanDirectoryRecursive(
            client = client,
            url = folder.path,
            sourceId = sourceId,
            inheritedAssets = LocalAssets(),
            hadPartialFailure = hadPartialFailure,
            semaphore = semaphore,
            onFileDiscovered = onFile,
            onNfoDiscovered = onNfo
        )
        // True only when every folder in the tree was listed; files already emitted from other
        // subtrees stay emitted either way.
        return@withContext !hadPartialFailure.get()
    }

    /**
     * Fast NFO-only discovery: PROPFIND depth=1 on [directoryPath] and emit only
     * NFO file events via [onNfoDiscovered]. No images, no video files, no subtitles.
     */
    suspend fun scanFolderForNfos(
        directoryPath: String,
        sourceId: String,
        onNfoDiscovered: suspend (NfoEvent) -> Unit
    ): Unit = withContext(Dispatchers.IO) {
        try {
            val source = mediaSourceRepository.getSourceById(sourceId) ?: return@withContext
            val credUuid = source.credentialUuid
            val username = credUuid?.let { credentialsManager.getSmbUsername(it) } ?: ""
            val password = credUuid?.let { credentialsManager.getSmbPassword(it) } ?: ""
            val client = getOrBuildClient(credUuid, source.trustSelfSignedCerts, username, password)
            // Only this one folder is listed; a failure after all retries is logged below and the
            // method returns normally without telling the caller.
            propfindWithRetry(client, directoryPath, depth = 1)
                .filter { it.href.normalizeUrl() != directoryPath.normalizeUrl() && !it.isDirectory }
                .filter { NfoResolver.isNfo(it.name) }
                .forEach { entry ->
                    val fp = NfoResolver.filesystemFingerprint(entry.lastModified, entry.contentLength)
                    // The third argument is the href lowercased, the form that fetchSidecarBytes
                    // later receives as pathLower.
                    onNfoDiscovered(NfoEvent.Found(sourceId, entry.href, entry.href.lowercase(), entry.name, fp))
                }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.w(TAG, "scanFolderForNfos: failed for '$directoryPath': ${e.message}")
        }
    }

    /** Recursive BFS scan. */
    private suspend fun scanDirectoryRecursive(
        client: OkHttpClient,
        url: String,
        sourceId: String,
        inheritedAssets: LocalAssets,
        hadPartialFailure: java.util.concurrent.atomic.AtomicBoolean,
        semaphore: kotlinx.coroutines.sync.Semaphore,
        onFileDiscovered: suspend (String, String, String, String?, Long, Long, List<String>, LocalAssets) -> Unit,
        onNfoDiscovered: suspend (NfoEvent) -> Unit
    ) {
        val entries = try {
            // The permit is held only for the listing (retry delays included) and released before
            // children start, so parents waiting in awaitAll never keep permits their children
            // need.
            semaphore.withPermit { propfindWithRetry(client, url, depth = 1) }
        } catch (e: Exception) {
            // Only this subtree is abandoned; siblings continue, and the flag turns the scan's
            // result to false.
            Log.w(TAG, "PROPFIND failed after retry for $url — skipping subtree: ${e.message}")
            hadPartialFailure.set(true)
            return
        }

        val normalizedUrl = url.normalizeUrl()
        val children = entries.filter { it.href.normalizeUrl() != normalizedUrl }

        // 1. Group and characterize items in this folder
        val mediaFiles = children.filter { !it.isDirectory && isMediaFile(it.name) }
        val subtitleFiles = children.filter { !it.isDirectory && SubtitleSidecarMatcher.isSubtitleFile(it.name) }
        // Only images are filtered for system junk names; a file can still fall into several of
        // these lists if its name matches more than one check.
        val imageFiles = children.filter { !it.isDirectory && !isSystemJunkFile(it.name) && isImageFile(it.name) }
        val nfoFiles = children.filter { !it.isDirectory && NfoResolver.isNfo(it.name) }
        val subdirectories = children.filter { it.isDirectory }

        // 2. Emit NFO files (path + fingerprint only, not parsed here)
        for (entry in nfoFiles) {
            try {
                val nfoFingerprint = NfoResolver.filesystemFingerprint(entry.lastModified, entry.contentLength)
                onNfoDiscovered(
                    NfoEvent.Found(
                        sourceId,
                        entry.href,
                        entry.href.lowercase(),
                        entry.name,
                        nfoFingerprint
                    )
                )
            } catch (e: Exception) {
                // Cancellation is rethrown so stopping the scan is not recorded as a partial
                // failure.
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.w(TAG, "Failed to emit NFO ${entry.href}: ${e.message}")
                hadPartialFailure.set(true)
            }
        }

        // 3. Resolve Source Name (Smart Edition Bundling)
        val rawFolderName = try { java.net.URLDecoder.decode(url.trimEnd('/').substringAfterLast('/').replace("+", "%2B"), "UTF-8") } catch (e: Exception) { url.trimEnd('/').substringAfterLast('/') }
        val parentFolderPath = url.trimEnd('/').substringBeforeLast('/')
        val parentFolderName = try { java.net.URLDecoder.decode(parentFolderPath.substringAfterLast('/').replace("+", "%2B"), "UTF-8") } catch (e: Exception) { parentFolderPath.substringAfterLast('/') }
        val sourceName = resolvePackName(rawFolderName, parentFolderName)

        // 4. Resolve local assets in this folder
        val localPoster = imageFiles.find { hasArtworkKeyword(it.name, "poster", "folder") }?.href
        // Each slot takes the first image in listing order whose name has one of the keywords, so
        // two matching files resolve by server order.
        val localBackdrop = imageFiles.find { hasArtworkKeyword(it.name, "backdrop", "fanart", "background") }?.href
        val localLogo = imageFiles.find { hasArtworkKeyword(it.name, "logo", "clearlogo") }?.href
        val localThumb = imageFiles.find { hasArtworkKeyword(it.name, "thumb", "landscape") }?.href
        
        val currentAssets = LocalAssets(localPoster, localBackdrop, localLogo, localThumb)
        // Per slot, this folder's image wins and the parent's is used otherwise; the merged set is
        // passed down, so a poster in "Show/" reaches every episode in "Show/Season 1/" that has
        // none of its own.
        val activeAssets = LocalAssets(
            poster = currentAssets.poster ?: inheritedAssets.poster,
            backdrop = currentAssets.backdrop ?: inheritedAssets.backdrop,
            logo = currentAssets.logo ?: inheritedAssets.logo,
            thumb = currentAssets.thumb ?: inheritedAssets.thumb
        )

        // 5. Generate and emit media files
        for (entry in mediaFiles) {
            val fileNameLower = entry.name.lowercase()
            // The "._" check drops resource-fork copies such as "._movie.mkv", which would
            // otherwise pass the media extension test.
            if (fileNameLower.startsWith("._") || fileNameLower == ".ds_store" || fileNameLower == "thumbs.db") continue
            if (entry.contentLength < MIN_MEDIA_SIZE_BYTES) continue
            
            val parsedInfo = FilenameParser.parse(entry.name)
            // Only subtitle files in the same folder are considered, and their resolved hrefs are
            // passed on.
            val localSubs = subtitleFiles.filter { SubtitleSidecarMatcher.isSidecarMatch(parsedInfo, entry.name, it.name) }.map { it.href }
            
            // Smart Thumb Matching
            val filenameBase = entry.name.substringBeforeLast('.')
            // For "Movie.mkv" the base is "Movie", so an image such as "Movie-thumb.jpg" or
            // "movie.jpg" in the same folder is picked, case-insensitively, with the first match
            // winning.
            val smartThumb = imageFiles.find { it.name.lowercase().startsWith(filenameBase.lowercase()) && it.name.lowercase() != entry.name.lowercase() }?.href
            val finalThumb = smartThumb ?: activeAssets.thumb
            
            // The folder's poster, backdrop and logo are kept; only thumb is replaced when a
            // per-file image matched.
            val finalAssets = activeAssets.copy(thumb = finalThumb)

            // Exceptions thrown by this callback are not caught here, so they leave the scan and
            // cancel the sibling subtrees inside coroutineScope.
            onFileDiscovered(
                sourceId,
                entry.href,
                entry.name,
                sourceName,
                entry.contentLength,
                entry.lastModified,
                localSubs,
                finalAssets
            )
        }

        // 6. Parallel BFS scan subdirectories (Bounded Concurrency)
        coroutineScope {
            // Every subdirectory gets its own coroutine at once; the semaphore, not the number of
            // coroutines, limits network load, and coroutineScope returns only after the whole
            // subtree is done.
            subdirectories.map { subdir ->
                async {
                    scanDirectoryRecursive(
                        client = client,
                        url = subdir.href,
                        sourceId = sourceId,
                        inheritedAssets = activeAssets,
                        hadPartialFailure = hadPartialFailure,
                        semaphore = semaphore,
                        onFileDiscovered = onFileDiscovered,
                        onNfoDiscovered = onNfoDiscovered
                    )
                }
            }.awaitAll()
        }
    }

    // With the default three attempts the waits are 2000 ms after the first failure and 5000 ms
    // after the second, then the third failure is thrown; cancellation always passes straight
    // through.
    private suspend fun propfindWithRetry(client: OkHttpClient, url: String, depth: Int, maxAttempts: Int = 3): List<WebDavEntry> {
        var lastException: Exception? = null
        for (attempt in 1..maxAttempts) {
            try {
                return propfind(client, url, depth)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: java.io.IOException) {
                // Relies on propfind's "HTTP <code>" message: codes 400 to 409 are thrown at once
                // without retry, while 5xx, other 4xx and network errors are retried.
                if (e.message?.startsWith("HTTP 40") == true || e.message?.startsWith("HTTP 404") == true) throw e
                lastException = e
                if (attempt < maxAttempts) {
                    val delayMs = if (attempt == 1) 2000L else 5000L
                    Log.w(TAG, "PROPFIND attempt $attempt/$maxAttempts failed for $url: ${e.message.orEmpty()} — retrying in ${delayMs}")
                    kotlinx.coroutines.delay(delayMs)
                }
            } catch (e: Exception) {
                lastException = e
                if (attempt < maxAttempts) {
                    val delayMs = if (attempt == 1) 2000L else 5000L
                    Log.w(TAG, "PROPFIND attempt $attempt/$maxAttempts failed for $url: ${e.message} — retrying in ${delayMs}")
                    kotlinx.coroutines.delay(delayMs)
                }
            }
        }
        // Reached only after every attempt failed, so with maxAttempts of at least 1 this holds
        // the final error.
        throw lastException!!
    }

    // Blocking call that returns only a complete listing; any non-2xx status, empty body or
    // truncated XML becomes an IOException for propfindWithRetry to judge.
    private fun propfind(client: OkHttpClient, url: String, depth: Int): List<WebDavEntry> {
        val request = Request.Builder()
            .url(url)
            .method("PROPFIND", PROPFIND_BODY.toRequestBody("application/xml; charset=utf-8".toMediaType()))
            .header("Depth", depth.toString())
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w(TAG, "PROPFIND HTTP ${response.code} for $url")
                // The "HTTP <code>" text is what propfindWithRetry inspects to decide whether to
                // retry.
                throw java.io.IOException("HTTP ${response.code}")
            }
            val body = response.body?.string() ?: throw java.io.IOException("Empty PROPFIND response body")
            if (body.isBlank()) throw java.io.IOException("Empty PROPFIND response body")
            val result = parseMultistatus(body, url)
            val entries = result.first
            val isComplete = result.second

            // Partial entries are discarded rather than returned, so a scan never treats a cut-off
            // listing as the full folder contents.
            if (!isComplete) {
                throw java.io.IOException("Truncated PROPFIND response (got ${entries.size} entries before stream ended)")
            }
            return entries
        }
    }

    /** Parse a WebDAV 207 Multi-Status XML response into a list of [WebDavEntry]. */
    private fun parseMultistatus(xml: String, baseUrl: String): Pair<List<WebDavEntry>, Boolean> {
        // Declared outside the try so both catch blocks can return whatever was parsed before the
        // error.
        val entries = mutableListOf<WebDavEntry>()
        // Set only on the closing multistatus tag, so a stream that stops early reports itself
        // incomplete.
        var sawMultiStatus = false
        return try {
            val parser = Xml.newPullParser()
            // With namespaces off, names arrive with their prefix, e.g. "D:href", and the prefix
            // is stripped below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xml))

            var inResponse = false
            var currentTag = ""

            var currentHref = ""
            var currentIsDir = false
            // Defaults stay when a property is missing, so an entry without size or date gets 0
            // for each.
            var currentSize = 0L
            var currentLastModMs = 0L

            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> {
                        // Strip any "D:" / "d:" / "ns0:" prefix — handles all server styles
                        currentTag = parser.name.substringAfterLast(':')
                        when (currentTag) {
                            "response" -> {
                                inResponse = true
                                currentHref = ""
                                currentIsDir = false
                                currentSize = 0L
                                currentLastModMs = 0L
                            }
                            "collection" -> if (inResponse) currentIsDir = true
                        }
                    }
                    XmlPullParser.TEXT -> {
                        if (inResponse) {
                            // Whitespace-only text between tags is ignored, so indentation never
                            // overwrites a value already captured for the current tag.
                            val text = parser.text?.trim() ?: ""
                            if (text.isNotEmpty()) {
                                when (currentTag) {
                                    "href" -> currentHref = text
                                    "getcontentlength" -> currentSize = text.toLongOrNull() ?: 0L
                                    "getlastmodified" -> currentLastModMs = parseHttpDate(text)
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        val endTag = parser.name.substringAfterLast(':')
                        if (endTag == "multistatus") sawMultiStatus = true
                        // The entry is built only at the end of a response, once href, collection
                        // flag, size and date from its propstat have all been seen.
                        if (endTag == "response" && inResponse) {
                            inResponse = false
                            // Servers often send a path such as "/dav/Movies/a%20b.mkv"; resolving
                            // against the request URL makes it absolute for later requests.
                            val resolvedHref = resolveHref(currentHref, baseUrl)
                            // Extract the last path segment, then URL-decode
                            // (%20 → space, %23 → #, etc.)
                            val rawName = resolvedHref.trimEnd('/').substringAfterLast('/')
                            val decodedName = try { java.net.URLDecoder.decode(rawName.replace("+", "%2B"), "UTF-8") } catch (e: Exception) { rawName }
                            // Responses whose href or decoded name is blank are dropped.
                            if (resolvedHref.isNotBlank() && decodedName.isNotBlank()) {
                                entries.add(
                                    WebDavEntry(
                                        href = resolvedHref,
                                        name = decodedName,
                                        isDirectory = currentIsDir,
                                        contentLength = currentSize,
                                        lastModified = currentLastModMs
                                    )
                                )
                            }
                        }
                    }
                }
                parser.next()
            }
            Pair(entries, sawMultiStatus)
        } catch (e: org.xmlpull.v1.XmlPullParserException) {
            Log.w(TAG, "PROPFIND XML truncated after ${entries.size} entries: ${e.message}")
            // propfind turns the false flag into an IOException, so these partial entries reach no
            // caller.
            Pair(entries, false)  // keep partial results with incomplete flag
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse PROPFIND XML: ${e.message}", e)
            Pair(entries, false)
        }
    }

    /** Resolve a potentially relative href against the request base URL. */
    private fun resolveHref(href: String, baseUrl: String): String {
        return try {
            // If href is already absolute, resolve returns it as-is
            java.net.URI(baseUrl).resolve(href).toString()
        } catch (_: Exception) {
            href
        }
    }

    /** Parse an HTTP date to epoch millis. Returns 0 on failure. */
    private fun parseHttpDate(dateStr: String): Long {
        return try {
            val sdf = httpDateFormat.get()!!
            // Expects the RFC 1123 form "EEE, dd MMM yyyy HH:mm:ss zzz" in US locale; any other
            // form gives 0.
            sdf.parse(dateStr)?.time ?: 0L
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * Build an OkHttpClient for the given credentials.
     *
     * @param username Basic auth username
     * @param password Basic auth password
     * @param trustSelfSigned If true, trusts all certificates and hostnames.
     *   If false (default), uses the standard system trust store.
     */
    fun buildClientForCredentials(username: String, password: String, trustSelfSigned: Boolean = false): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)

        // Callers pass empty strings when no credential is stored, so a blank username means
        // requests go out with no Authorization header.
        if (username.isNotBlank()) {
            val credentials = Credentials.basic(username, password)
            // The header is added to every request up front, without waiting for a 401 challenge.
            builder.addInterceptor(Interceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build())
            })
        }

        // The trust flag is part of the clientCache key, so strict and self-signed clients for one
        // credential never share an instance.
        if (trustSelfSigned) {
            val trustAllManager = buildTrustAllManager()
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(trustAllManager), null)
            builder.sslSocketFactory(sslContext.socketFactory, trustAllManager)
            builder.hostnameVerifier { _, _ -> true }
        }

        return builder.build()
    }

    /** Build a trust-all X509TrustManager for self-signed certificate support. */
    private fun buildTrustAllManager(): X509TrustManager {
        return object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
    }

    // Only trailing slashes are removed; case and percent-encoding are compared as given.
    private fun String.normalizeUrl(): String = trimEnd('/')

    private fun isMediaFile(filename: String): Boolean {
        val lower = filename.lowercase()
        return MEDIA_EXTENSIONS.any { lower.endsWith(it) }
    }

    private fun isImageFile(filename: String): Boolean {
        val lower = filename.lowercase()
        return IMAGE_EXTENSIONS.any { lower.endsWith(it) }
    }

    /**
     * On-demand sidecar bytes fetch over WebDAV.
     * Returns the raw bytes, or null if the source is missing or the request fails.
     */
    suspend fun fetchSidecarBytes(sourceId: String, pathLower: String): ByteArray? = withContext(Dispatchers.IO) {
        // A missing source, a non-2xx status or any exception all give null.
        try {
            val source = mediaSourceRepository.getSourceById(sourceId) ?: return@withContext null
            val credUuid = source.credentialUuid
            val username = credUuid?.let { credentialsManager.getSmbUsername(it) } ?: ""
            val password = credUuid?.let { credentialsManager.getSmbPassword(it) } ?: ""
            val client = getOrBuildClient(credUuid, source.trustSelfSignedCerts, username, password)
            // The given string is used as the request URL exactly as passed in.
            val request = Request.Builder().url(pathLower).get().build()
            client.newCall(request).execute().use { response ->
                return@withContext if (response.isSuccessful) response.body?.bytes() else null
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to read NFO bytes from $pathLower: ${e.message}")
            null
        }
    }
}
