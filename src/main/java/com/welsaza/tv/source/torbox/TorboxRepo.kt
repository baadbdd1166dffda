/*
 * TorboxRepo uses the TorBox API to check the configured key, list finished downloads of the
 * torrent, usenet and web-download kinds, and resolve stream links. scanSource runs
 * scanContentType once per kind, each with its own paging lambda. Every video file found is sent
 * to the onFileDiscovered callback, and its lowercased stable path is added to one shared set.
 * That set goes to reconcileDebridSourceFiles only when all three kinds succeed, so a partial scan
 * never removes rows. Stable paths have the form torbox:kind:downloadId:fileId, and
 * getStreamingUrl parses that same shape back to choose the link endpoint.
 */
package com.welsaza.tv.source.torbox

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.TorboxApi
import com.welsaza.tv.network.TorboxDownload
import com.welsaza.tv.network.TorboxResponse
import com.welsaza.tv.network.TorboxUser
import com.welsaza.tv.source.matchDebridSidecars
import com.welsaza.tv.source.reconcileDebridSourceFiles
import com.welsaza.tv.util.SubtitleSidecarMatcher
import com.welsaza.tv.util.resolvePackNameFromPath
import java.time.Instant
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Singleton
class TorboxRepo @Inject constructor(
    private val api: TorboxApi,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaFileDao: MediaFileDao
) {
    companion object {
        private const val TAG = "TorboxRepo"
        /**
         * Number of items asked for in each list request; a page shorter than this is taken as the
         * last one.
         */
        private const val PAGE_SIZE = 500
        private val VIDEO_EXTENSIONS = setOf("mkv", "mp4", "avi", "m4v", "webm", "ts", "mov")
    }

    private val archiveExtensions = setOf("rar", "zip", "7z", "tar", "gz", "bz2")
    /**
     * Tested against the already-lowercased extension, so "R01" matches too; "r" followed by one
     * digit or by four digits does not.
     */
    private val rarPartRegex = Regex("^r\\d{2,3}$")

    /**
     * Throws rather than returning null, so the caller gets a message: a missing key, or an
     * unsuccessful response whose text is taken from detail, then error, then a fallback.
     */
    suspend fun probeSource(source: SourceInstance) {
        val auth = getAuth() ?: throw Exception("No TorBox API key configured")
        val response = api.getUser(auth)
        if (!response.success) {
            val message = response.detail ?: response.error ?: "Unknown error"
            throw Exception("TorBox API error: $message")
        }
    }

    suspend fun scanSource(
        source: SourceInstance,
        onFileDiscovered: suspend (
            sourceId: String,
            stablePath: String,
            filename: String,
            packName: String?,
            sizeBytes: Long,
            modifiedAtMs: Long,
            subtitleMatches: List<String>
        ) -> Unit
    ) = withContext(Dispatchers.IO) {
        // With no key the scan ends quietly: nothing is emitted and nothing is reconciled, so
        // existing rows stay as they are.
        val auth = getAuth() ?: return@withContext
        // Shared by all three kind scans and filled only with lowercased paths, which matches the
        // discoveredPathsLower parameter of the reconcile call.
        val discoveredPaths = mutableSetOf<String>()

        // Scan each content type, tracking discovered files (auth is pre-computed once above)
        val torrentsOk = scanContentType(auth, "torrent", source.id, discoveredPaths, onFileDiscovered) { authHeader, offset, limit ->
            api.getTorrents(authHeader, offset, limit)
        }

        val usenetOk = scanContentType(auth, "usenet", source.id, discoveredPaths, onFileDiscovered) { authHeader, offset, limit ->
            api.getUsenetDownloads(authHeader, offset, limit)
        }

        val webdlOk = scanContentType(auth, "webdl", source.id, discoveredPaths, onFileDiscovered) { authHeader, offset, limit ->
            api.getWebDownloads(authHeader, offset, limit)
        }

        // Reconcile: only safe when EVERY content type was scanned successfully. A failed type's files were
        // never added to discoveredPaths, so reconciling now would flag its still-alive rows Unavailable.
        if (!torrentsOk || !usenetOk || !webdlOk) {
            Log.w(TAG, "scanSource: a content-type scan failed (torrent=$torrentsOk usenet=$usenetOk webdl=$webdlOk) — skipping reconcile, no removals applied")
            return@withContext
        }
        // Only the first value of the preference flow is read, and it is passed to reconcile; the
        // result reports how many rows were marked unavailable and how many were deleted.
        val keepUnavailable = userPreferencesRepository.getKeepUnavailableItems.first()
        val result = reconcileDebridSourceFiles(
            mediaFileDao = mediaFileDao,
            sourceId = source.id,
            discoveredPathsLower = discoveredPaths,
            keepUnavailable = keepUnavailable
        )
        if (result.markedUnavailable > 0 || result.deleted > 0) {
            Log.i(TAG, "scanSource: reconcile marked=${result.markedUnavailable} deleted=${result.deleted}")
        }
    }

    /**
     * Returns true when listing and emitting finish, and false on any exception, including one
     * thrown by onFileDiscovered. Files emitted before the failure stay emitted, but scanSource
     * then skips reconcile.
     */
    private suspend fun scanContentType(
        auth: String,
        typePrefix: String,
        sourceId: String,
        discoveredPaths: MutableSet<String>,
        onFileDiscovered: suspend (
            sourceId: String,
            stablePath: String,
            filename: String,
            packName: String?,
            sizeBytes: Long,
            modifiedAtMs: Long,
            subtitleMatches: List<String>
        ) -> Unit,
        fetchList: suspend (auth: String, offset: Int, limit: Int) -> TorboxResponse<List<TorboxDownload>>
    ) = try {
        val downloads = mutableListOf<TorboxDownload>()
        while (true) {
            // The offset is the count collected so far. For 1120 downloads the offsets are 0, 500
            // and 1000, and the third page of 120 ends the loop. For exactly 1000 downloads, one
            // extra request returns an empty page and stops it.
            val response = fetchList(auth, downloads.size, PAGE_SIZE)
            if (!response.success) {
                val message = response.detail ?: response.error ?: "Unknown error"
                throw Exception("TorBox API error: $message")
            }
            // A null data field counts as an empty page, which also ends paging.
            val page = response.data ?: emptyList()
            downloads += page
            if (page.size < PAGE_SIZE) break
        }
        for (download in downloads) {
            // Downloads that are unfinished, not present or have a null file list produce no
            // paths, so they count as gone at reconcile.
            if (!download.downloadFinished || !download.downloadPresent) continue
            val files = download.files ?: continue

            // updatedAt is preferred over createdAt. A missing or unparseable time falls back to
            // the current clock, so that file's modified time changes on every scan.
            val modifiedMs = parseIso8601ToEpochMillis(download.updatedAt ?: download.createdAt)
                ?: System.currentTimeMillis()

            // Archive-packed downloads can't be streamed until extracted on TorBox, so skip them.
            val downloadDisplayName = download.name ?: ""
            // One archive file anywhere in the download, or an archive-like download name, skips
            // every file in it, videos included.
            val containsArchive = downloadDisplayName.isArchive() ||
                files.any { (it.shortName ?: it.name ?: "").isArchive() }
            if (containsArchive) {
                Log.w(TAG, "Skipping archive-packed download \"$downloadDisplayName\" (${files.size} files); extract on TorBox to stream.")
                continue
            }

            // Subtitle files of this download, paired with their stable paths, for sidecar matching.
            val subtitleFiles = files.mapNotNull { file ->
                val shortName = file.shortName ?: file.name?.substringAfterLast('/') ?: return@mapNotNull null
                if (SubtitleSidecarMatcher.isSubtitleFile(shortName)) {
                    shortName to "torbox:$typePrefix:${download.id}:${file.id}"
                } else {
                    null
                }
            }

            for (file in files) {
                // Without shortName, the last segment of name is used: "Show/S01/ep1.mkv" gives
                // "ep1.mkv". Files with neither are skipped.
                val shortName = file.shortName ?: file.name?.substringAfterLast('/') ?: continue
                if (!shortName.isVideo()) continue

                val stablePath = "torbox:$typePrefix:${download.id}:${file.id}"
                // Only the set entry is lowercased; the callback receives stablePath with its
                // original case.
                discoveredPaths += stablePath.lowercase()

                val filename = shortName
                // The full relative name is preferred as the path here, so folder segments inside
                // the download can take part in resolving the pack name.
                val packName = resolvePackNameFromPath(file.name ?: shortName, download.name)
                val matchingSubtitles = matchDebridSidecars(filename, subtitleFiles)

                onFileDiscovered(
                    sourceId,             // sourceId
                    stablePath,           // stablePath
                    filename,             // filename
                    packName,             // packName
                    file.size,            // sizeBytes
                    modifiedMs,           // modifiedAtMs
                    matchingSubtitles     // subtitleMatches
                )
            }
        }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to scan TorBox $typePrefix", e)
            false
        }

    suspend fun getStreamingUrl(stablePath: String): String? {
        // The raw key is kept because the link requests take it as a separate argument as well as
        // inside the Bearer header.
        val apiKey = userPreferencesRepository.getTorboxApiKey.first() ?: return null
        val auth = "Bearer $apiKey"
        try {
            val parts = stablePath.split(":")
            // "torbox:usenet:42:7" splits into four parts: kind usenet, id 42, fileId 7. Any other
            // prefix, part count, non-numeric id or unknown kind returns null without a request.
            if (parts.size != 4 || parts[0] != "torbox") return null
            val type = parts[1]
            val id = parts[2].toIntOrNull() ?: return null
            val fileId = parts[3].toIntOrNull() ?: return null

            val response: TorboxResponse<String> = when (type) {
                "torrent" -> api.requestTorrentDownloadLink(auth, apiKey, id, fileId)
                "usenet" -> api.requestUsenetDownloadLink(auth, apiKey, id, fileId)
                "webdl" -> api.requestWebDownloadLink(auth, apiKey, id, fileId)
                else -> return null
            }

            // An unsuccessful response and a thrown exception both end in null; only the exception
            // is logged.
            return if (response.success) response.data else null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get TorBox streaming URL for $stablePath", e)
        }
        return null
    }

    suspend fun getUser(): TorboxUser? {
        val auth = getAuth() ?: return null
        try {
            val response = api.getUser(auth)
            return if (response.success) response.data else null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get TorBox user", e)
        }
        return null
    }

    /**
     * Codes not listed here, including negative ones, map to "Unknown".
     */
    fun getPlanName(plan: Int): String = when (plan) {
        0 -> "Free"
        1 -> "Essential"
        2 -> "Pro"
        3 -> "Standard"
        else -> "Unknown"
    }

    private suspend fun getAuth(): String? {
        val key = userPreferencesRepository.getTorboxApiKey.first() ?: return null
        return "Bearer $key"
    }

    private fun String.isVideo(): Boolean {
        // With no dot, the default empty extension never matches, so "README" is not a video,
        // while "clip.TS" is one.
        val ext = substringAfterLast('.', "").lowercase()
        return ext in VIDEO_EXTENSIONS
    }

    // Archive extensions and RAR volume parts (r00, r01, ...).
    private fun String.isArchive(): Boolean {
        val ext = substringAfterLast('.', "").lowercase()
        return ext in archiveExtensions || rarPartRegex.matches(ext)
    }

    private fun parseIso8601ToEpochMillis(iso: String?): Long? {
        if (iso == null) return null
        return try {
            // A string that Instant.parse rejects, such as a timestamp with no zone designator,
            // yields null instead of an exception.
            Instant.parse(iso).toEpochMilli()
        } catch (_: Exception) {
            null
        }
    }
}
