/*
 * Connects to SMB shares through jcifs and walks their folders, reporting media files, subtitles,
 * artwork and NFO files to callbacks supplied by the caller. Each public scan or read first looks
 * up the source. It then builds a CIFSContext by attaching a per-source NTLM authenticator to one
 * lazily created base context that holds the shared connection settings. Authenticators are cached
 * by source id and mirrored by host, so the playback data-source factory can find credentials from
 * a URI host alone. resetBaseContext and invalidateAuthCache drop cached state, so the next call
 * rebuilds the context or credentials from the stored credentials.
 */
package com.welsaza.tv.source.smb

import android.net.Uri
import android.util.Log
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.sync.NfoEvent
import com.welsaza.tv.data.sync.NfoResolver
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.SubtitleSidecarMatcher
import com.welsaza.tv.util.hasArtworkKeyword
import com.welsaza.tv.util.isSystemJunkFile
import com.welsaza.tv.util.resolvePackName
import java.net.URLDecoder
import java.util.Properties
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import jcifs.CIFSContext
import jcifs.config.PropertyConfiguration
import jcifs.context.BaseContext
import jcifs.smb.NtlmPasswordAuthenticator
import jcifs.smb.SmbFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

@Singleton
class SmbRepo @Inject constructor(
    private val mediaSourceRepository: MediaSourceRepository,
    private val credentialsManager: CredentialsManager
) {
    /**
     * Finds credentials for a playback URI by its host. A cached authenticator wins; otherwise it
     * blocks the calling thread on IO to read the first emission of the enabled sources, takes the
     * first SMB source with that host, and builds and caches an authenticator from that source's
     * stored credentials. It returns null when the URI has no host, no source matches, or the
     * source has no credential id.
     */
    fun smbDataSourceFactory(): SmbDataSourceFactory = SmbDataSourceFactory { uri ->
        val host = uri.host ?: return@SmbDataSourceFactory null
        authCache[host] ?: runBlocking(Dispatchers.IO) {
            val source = mediaSourceRepository.enabledSources.first()
                .firstOrNull { it.host == host && it.sourceType == SourceType.SMB }
            source?.credentialUuid?.let { uuid ->
                val username = credentialsManager.getSmbUsername(uuid) ?: ""
                val password = credentialsManager.getSmbPassword(uuid) ?: ""
                val (domain, user) = parseSmbUser(username)
                NtlmPasswordAuthenticator(domain, user, password).also {
                    authCache[host] = it
                }
            }
        }
    }

    /**
     * Host-to-authenticator map, filled by the factory above and by getContextForSource. Nothing
     * in this class removes its entries, so a host keeps its last authenticator until another one
     * overwrites it.
     */
    internal val authCache = ConcurrentHashMap<String, NtlmPasswordAuthenticator>()
    /**
     * Source-id-to-authenticator map, filled lazily by getContextForSource. resetBaseContext
     * clears it entirely and invalidateAuthCache removes single entries, so changed credentials
     * take effect on the next context request.
     */
    private val sourceAuthCache = ConcurrentHashMap<String, NtlmPasswordAuthenticator>()

    /**
     * Settings shared by every context this class creates. Timeouts are in milliseconds, and DFS
     * referrals are turned off.
     */
    private val baseProperties = Properties().apply {
        setProperty("jcifs.smb.client.dfs.disabled", "true")
        setProperty("jcifs.smb.client.signingPreferred", "true")
        setProperty("jcifs.smb.client.useExtendedSecurity", "true")
        setProperty("jcifs.smb.client.connTimeout", "15000")
        setProperty("jcifs.smb.client.soTimeout", "30000")
        setProperty("jcifs.smb.client.responseTimeout", "20000")
        setProperty("jcifs.smb.client.disconnectTimeout", "30000")
        setProperty("jcifs.smb.client.maxPacketSize", "262144")
    }

    /**
     * Volatile so the unlocked fast-path read in getBaseContext sees a context that another thread
     * has published.
     */
    @Volatile
    private var _baseContext: CIFSContext? = null

    /**
     * Double-checked locking: the first read skips the lock once a context exists, and the second
     * read inside the lock stops two threads from each creating one.
     */
    private fun getBaseContext(): CIFSContext {
        return _baseContext ?: synchronized(this) {
            _baseContext ?: BaseContext(PropertyConfiguration(baseProperties)).also {
                _baseContext = it
            }
        }
    }

    /**
     * Dropping the reference makes the next getBaseContext build a fresh context with its own
     * connection pool. Per-source authenticators are cleared in the same lock, so they are rebuilt
     * from stored credentials too.
     */
    fun resetBaseContext() {
        synchronized(this) {
            if (_baseContext != null) {
                Log.i(TAG, "Resetting JCIFS base context (clearing connection pool)")
                _baseContext = null
            }
            sourceAuthCache.clear()
        }
    }

    /**
     * Only logs when an entry existed. The next getContextForSource for this id rebuilds the
     * authenticator.
     */
    fun invalidateAuthCache(sourceId: String) {
        if (sourceAuthCache.remove(sourceId) != null) {
            Log.d(TAG, "Invalidated cached authenticator for source $sourceId")
        }
    }

    /**
     * Any listing failure, such as an auth error or a missing path, becomes null, so callers can
     * treat the folder as unreachable and try alternatives.
     */
    private fun listFolderSafe(smbFile: SmbFile): Array<SmbFile>? {
        return try {
            smbFile.listFiles()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * A folder counts as reachable when it can be listed or, failing that, when length() on it
     * returns without throwing.
     */
    private fun canAccessFolder(smbFile: SmbFile): Boolean {
        return listFolderSafe(smbFile) != null || try {
            smbFile.length()
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun normalizeShareName(name: String): String {
        return name.trim().trimEnd('/')
    }

    private fun resolveFolderPathAgainstShares(
        source: SourceInstance,
        context: CIFSContext,
        originalFolderPath: String
    ): String? {
        return try {
            val uri = Uri.parse(originalFolderPath)
            val host = uri.host ?: return null
            // The port is used only to find where the path begins after the host. Candidate paths
            // are rebuilt with the bare host.
            val hostWithPort = if (uri.port != -1) "$host:${uri.port}" else host
            val afterHost = originalFolderPath.substringAfter(hostWithPort)
            val segments = afterHost.trim('/').split('/').filter { it.isNotBlank() }
            if (segments.size >= 2) return null
            val folderName = segments.firstOrNull() ?: return null
            val shareRoot = SmbFile("smb://$host/", context)
            // Share names come back with a trailing slash, so normalizing them keeps the candidate
            // path from getting a doubled slash.
            val shares = shareRoot.listFiles()?.map { normalizeShareName(it.name) }
                ?.filter { it.isNotBlank() }
                ?: return null
            if (shares.any { it.equals(folderName, ignoreCase = true) }) return null
            shares.firstNotNullOfOrNull { share ->
                val candidatePath = "smb://$host/$share/$folderName/"
                if (canAccessFolder(SmbFile(candidatePath, context))) {
                    candidatePath.also {
                        Log.w(TAG, "Resolved missing share in SMB folder path. original=$originalFolderPath resolved=$it")
                    }
                } else {
                    null
                }
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Diagnostic only: logs each share name with a label chosen from its type and swallows any
     * failure, because it runs just before a scan throws.
     */
    private fun logAvailableShares(source: SourceInstance, context: CIFSContext) {
        try {
            val smbHost = SmbFile("smb://${source.host}/", context)
            val shares = smbHost.listFiles()?.joinToString(", ") {
                "${it.name} (${when (it.type) {
                    1 -> ""
                    8 -> "Disk"
                    else -> "Other"
                }})"
            } ?: "none"
            Log.i(TAG, "DIAGNOSTIC: Available shares on ${source.host}: [$shares]")
        } catch (e: Exception) {
            Log.w(TAG, "DIAGNOSTIC FAILED: Could not list shares on ${source.host}: ${e.message}")
        }
    }

    /**
     * Lists the host root with the source's credentials. A failure is logged and rethrown, so the
     * caller sees the jcifs error itself.
     */
    suspend fun probeSource(source: SourceInstance): Array<String> = withContext(Dispatchers.IO) {
        val context = getContextForSource(source)
        val hostUrl = "smb://${source.host}/"
        val smbFile = SmbFile(hostUrl, context)
        try {
            smbFile.list()
        } catch (e: Exception) {
            Log.w(TAG, "Connectivity probe failed for ${source.host}: ${e.message}")
            throw e
        }
    }

    /**
     * Scans one synced folder recursively. The folder is first listed as given; if that fails,
     * resolveFolderPathAgainstShares may substitute a path with the missing share inserted. If the
     * folder still can't be listed, the shares are logged and an exception is thrown. A missing
     * source returns without scanning, and the listing already obtained is passed down so the top
     * folder is not listed twice.
     */
    suspend fun scanSingleFolder(
        folder: SyncedFolderV2,
        sourceId: String,
        onFile: suspend (String, String, String, String?, Long, Long, List<String>, LocalAssets) -> Unit,
        onNfo: suspend (NfoEvent) -> Unit = {}
    ) = withContext(Dispatchers.IO) {
        val source = mediaSourceRepository.getSourceById(sourceId) ?: return@withContext
        val context = getContextForSource(source)

        var smbPath = sanitizePath(folder.path)
        var directory = SmbFile(smbPath, context)
        var preloadedFiles = listFolderSafe(directory)

        if (preloadedFiles == null) {
            resolveFolderPathAgainstShares(source, context, smbPath)?.let { resolvedPath ->
                smbPath = resolvedPath
                directory = SmbFile(smbPath, context)
                preloadedFiles = listFolderSafe(directory)
            }
        }

        if (preloadedFiles == null) {
            logAvailableShares(source, context)
            throw Exception("Folder unreachable: $smbPath")
        }

        val allCurrentFilePaths = mutableSetOf<String>()
        scanDirectoryRecursive(directory, sourceId, allCurrentFilePaths, onFile, onNfo, LocalAssets(), preloadedFiles)
    }

    /**
     * Reports only the NFO files directly inside one folder, without descending into subfolders. A
     * failure for a single NFO is logged and skipped. Cancellation is rethrown at both levels so
     * that coroutine cancellation still stops the loop.
     */
    suspend fun scanFolderForNfos(
        directoryPath: String,
        sourceId: String,
        onNfoDiscovered: suspend (NfoEvent) -> Unit
    ) = withContext(Dispatchers.IO) {
        try {
            val source = mediaSourceRepository.getSourceById(sourceId) ?: return@withContext
            val context = getContextForSource(source)
            val directory = SmbFile(sanitizePath(directoryPath), context)
            val files = listFolderSafe(directory) ?: return@withContext
            files.filterNot { it.isDirectory }
                .filter { NfoResolver.isNfo(it.name) }
                .forEach { nfo ->
                    try {
                        val fingerprint = NfoResolver.filesystemFingerprint(
                            nfo.lastModified(),
                            nfo.length()
                        )
                        onNfoDiscovered(
                            NfoEvent.Found(
                                sourceId,
                                cleanSmbUrl(nfo.path),
                                cleanSmbUrl(nfo.path).lowercase(),
                                nfo.name,
                                fingerprint,
                            )
                        )
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        Log.w(TAG, "scanFolderForNfos: failed to emit NFO ${nfo.path}: ${e.message}")
                    }
                }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w(TAG, "scanFolderForNfos: failed for '$directoryPath': ${e.message}")
        }
    }

    /**
     * Depth-first walk. For each directory it sorts the files by name, emits NFOs, derives folder
     * artwork, and emits each qualifying media file with its sidecars. It then recurses into
     * subdirectories, carrying the merged artwork down. The callback receives the source id,
     * cleaned file URL, file name, pack name, size, last-modified time, subtitle URLs and artwork.
     */
    private suspend fun scanDirectoryRecursive(
        directory: SmbFile,
        sourceId: String,
        allCurrentFilePaths: MutableSet<String>,
        onFileDiscovered: suspend (String, String, String, String?, Long, Long, List<String>, LocalAssets) -> Unit,
        onNfoDiscovered: suspend (NfoEvent) -> Unit,
        inheritedAssets: LocalAssets,
        prefetchedFiles: Array<SmbFile>? = null
    ) {
        try {
            // A non-directory ends this branch silently.
            if (!directory.isDirectory) return

            // prefetchedFiles is supplied only for the top call. A null listing becomes an
            // exception so the catch below decides whether to skip it or propagate it.
            val files = prefetchedFiles ?: directory.listFiles()
                ?: throw Exception("Could not access directory: ${directory.path}")

            val mediaFiles = files.filter { !it.isDirectory && isMediaFile(it.name) }
            val subtitleFiles = files.filter { !it.isDirectory && SubtitleSidecarMatcher.isSubtitleFile(it.name) }
            val imageFiles = files.filter { !it.isDirectory && !isSystemJunkFile(it.name) && isImageFile(it.name) }
            val nfoFiles = files.filter { !it.isDirectory && NfoResolver.isNfo(it.name) }
            val subdirectories = files.filter { it.isDirectory }

            nfoFiles.forEach { nfo ->
                try {
                    val fingerprint = NfoResolver.filesystemFingerprint(
                        nfo.lastModified(),
                        nfo.length()
                    )
                    onNfoDiscovered(
                        NfoEvent.Found(
                            sourceId,
                            cleanSmbUrl(nfo.path),
                            cleanSmbUrl(nfo.path).lowercase(),
                            nfo.name,
                            fingerprint,
                        )
                    )
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.w(TAG, "Failed to emit NFO ${nfo.path}: ${e.message}")
                }
            }

            // Each slot takes the first image whose name carries one of its keywords, so when
            // several images match, the listing order decides.
            val folderAssets = LocalAssets(
                poster = imageFiles.find { hasArtworkKeyword(it.name, "poster", "folder") }?.path?.let { cleanSmbUrl(it) },
                backdrop = imageFiles.find { hasArtworkKeyword(it.name, "backdrop", "fanart", "background") }?.path?.let { cleanSmbUrl(it) },
                logo = imageFiles.find { hasArtworkKeyword(it.name, "logo", "clearlogo") }?.path?.let { cleanSmbUrl(it) },
                thumb = imageFiles.find { hasArtworkKeyword(it.name, "thumb", "landscape") }?.path?.let { cleanSmbUrl(it) }
            )

            // A folder's own artwork overrides the inherited artwork slot by slot. For example, a
            // season folder with only a poster still inherits the show's backdrop, logo and thumb.
            val mergedAssets = LocalAssets(
                poster = folderAssets.poster ?: inheritedAssets.poster,
                backdrop = folderAssets.backdrop ?: inheritedAssets.backdrop,
                logo = folderAssets.logo ?: inheritedAssets.logo,
                thumb = folderAssets.thumb ?: inheritedAssets.thumb
            )

            val parentSmbDir = directory.path.trimEnd('/').substringBeforeLast('/').substringAfterLast('/')
            val localFolderPack = resolvePackName(directory.name.trimEnd('/'), parentSmbDir)

            for (file in mediaFiles) {
                val lowerName = file.name.lowercase()
                // Skips names starting with ._ and the listed system files even when they carry a
                // media extension.
                if (lowerName.startsWith("._") || lowerName == ".ds_store" || lowerName == "thumbs.db") continue
                // Files under 1 MiB, such as a 500 KB clip, are never reported.
                if (file.length() < MIN_MEDIA_SIZE_BYTES) continue

                val cleanFilePath = cleanSmbUrl(file.path)
                allCurrentFilePaths.add(cleanFilePath.lowercase())
                val media = FilenameParser.parse(file.name)
                val sidecarSubPaths = subtitleFiles
                    .filter { SubtitleSidecarMatcher.isSidecarMatch(media, file.name, it.name) }
                    .map { cleanSmbUrl(it.path) }

                // A sidecar image is any image whose lowercased name starts with the video's base
                // name, so movie.mkv matches movie.jpg or movie-thumb.png. It replaces only the
                // thumb slot; without one, the folder or inherited thumb stays.
                val fileBaseName = file.name.substringBeforeLast('.').lowercase()
                val sidecarImage = imageFiles.find { img ->
                    val imgLower = img.name.lowercase()
                    imgLower.startsWith(fileBaseName) && imgLower != lowerName
                }?.path?.let { cleanSmbUrl(it) } ?: mergedAssets.thumb

                val finalAssets = mergedAssets.copy(thumb = sidecarImage)

                onFileDiscovered(
                    sourceId,
                    cleanFilePath,
                    file.name,
                    localFolderPack,
                    file.length(),
                    file.lastModified(),
                    sidecarSubPaths,
                    finalAssets
                )
            }

            // Subdirectories get no prefetched listing and inherit mergedAssets rather than
            // folderAssets, so artwork flows down through several levels.
            for (subDir in subdirectories) {
                scanDirectoryRecursive(subDir, sourceId, allCurrentFilePaths, onFileDiscovered, onNfoDiscovered, mergedAssets)
            }
        } catch (e: Exception) {
            // Only a message containing "cannot find the file specified" is swallowed, which skips
            // a folder that vanished during the scan. Every other error, including those rethrown
            // from nested calls, propagates and ends the whole scan.
            val msg = e.message ?: ""
            Log.w(TAG, "Error listing files in ${directory.path}: $msg")
            if (msg.contains("cannot find the file specified", ignoreCase = true)) return
            throw e
        }
    }

    /**
     * Reads a whole file into memory using the source's credentials. The path is URL-decoded first
     * because URLs built by cleanSmbUrl are percent-encoded. Any failure, including a missing
     * source, yields null.
     */
    suspend fun fetchSidecarBytes(sourceId: String, path: String): ByteArray? = withContext(Dispatchers.IO) {
        try {
            val source = mediaSourceRepository.getSourceById(sourceId) ?: return@withContext null
            val context = getContextForSource(source)
            val decodedPath = try { URLDecoder.decode(path, "UTF-8") } catch (_: Exception) { path }
            val smbFile = SmbFile(decodedPath, context)
            smbFile.inputStream.use { it.readBytes() }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to read NFO bytes from $path: ${e.javaClass.simpleName}: ${e.message}")
            null
        }
    }

    /**
     * The extension test ignores case. A video format must be listed here to be scanned at all.
     */
    private fun isMediaFile(filename: String): Boolean {
        val extensions = listOf(".mp4", ".mkv", ".avi", ".mov", ".m4v", ".wmv")
        return extensions.any { filename.lowercase().endsWith(it) }
    }

    private fun isImageFile(filename: String): Boolean {
        val extensions = listOf(".jpg", ".jpeg", ".png", ".webp", ".svg")
        return extensions.any { filename.lowercase().endsWith(it) }
    }

    /**
     * The authenticator is built once per source id and then reused. Each call also records it
     * under the source's host so the playback factory finds the same credentials. Every returned
     * context shares the base context's settings and pool.
     */
    suspend fun getContextForSource(source: SourceInstance): CIFSContext {
        val authenticator = sourceAuthCache.getOrPut(source.id) {
            buildAuthenticator(source.credentialUuid)
        }
        source.host?.let { authCache[it] = authenticator }
        return getBaseContext().withCredentials(authenticator)
    }

    /**
     * No credential id, or a blank username, gives an anonymous authenticator with a null domain
     * and an empty user and password. A missing password alone becomes empty.
     */
    private fun buildAuthenticator(credentialUuid: String?): NtlmPasswordAuthenticator {
        if (credentialUuid == null) return NtlmPasswordAuthenticator(null, "", "")

        val username = credentialsManager.getSmbUsername(credentialUuid)
        val password = credentialsManager.getSmbPassword(credentialUuid) ?: ""

        return if (!username.isNullOrBlank()) {
            val (domain, user) = parseSmbUser(username)
            NtlmPasswordAuthenticator(domain, user, password)
        } else {
            NtlmPasswordAuthenticator(null, "", "")
        }
    }

    /**
     * Splits a raw SMB username string into a (domain, username) pair.
     *
     * Handles three input forms:
     * - `DOMAIN\user` → (domain = "DOMAIN", username = "user")
     * - `DOMAIN;user` → (domain = "DOMAIN", username = "user")
     * - `user`        → (domain = null,     username = "user")
     *
     * A blank domain part is returned as null.
     */
    internal fun parseSmbUser(raw: String): Pair<String?, String> {
        val trimmed = raw.trim()
        return when {
            // The backslash is checked first, so CORP\a;b splits on the backslash and keeps a;b as
            // the user.
            trimmed.contains("\\") -> {
                val parts = trimmed.split("\\", limit = 2)
                parts[0].ifBlank { null } to parts.getOrElse(1) { "" }
            }
            trimmed.contains(";") -> {
                val parts = trimmed.split(";", limit = 2)
                parts[0].ifBlank { null } to parts.getOrElse(1) { "" }
            }
            else -> null to trimmed
        }
    }

    private fun sanitizePath(path: String): String {
        var clean = path.trim()
        while (clean.endsWith("/")) {
            clean = clean.substring(0, clean.length - 1)
        }
        return "$clean/"
    }

    private fun cleanSmbUrl(url: String): String {
        val decoded = try { URLDecoder.decode(url, "UTF-8") } catch (_: Exception) { url }
        val cleaned = decoded.replaceFirst("".toRegex(), "")
        return try {
            val uri = Uri.parse(cleaned)
            val scheme = uri.scheme ?: ""
            val host = uri.host ?: return cleaned
            val port = if (uri.port != -1) ":${uri.port}" else ""
            val path = uri.path ?: uri.encodedPath ?: ""
            "$scheme://$host$port${Uri.encode(path, "/")}"
        } catch (_: Throwable) {
            cleaned.replace(" ", "%20")
        }
    }
}

private const val TAG = "SmbRepo"

/** Minimum file size (1 MiB) for a file to count as media. */
private const val MIN_MEDIA_SIZE_BYTES = 1L * 1024 * 1024
