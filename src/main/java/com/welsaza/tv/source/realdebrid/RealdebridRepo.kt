package com.welsaza.tv.source.realdebrid

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.RealdebridApi
import com.welsaza.tv.network.RealdebridDownload
import com.welsaza.tv.network.RealdebridTorrent
import com.welsaza.tv.network.RealdebridUser
import com.welsaza.tv.source.matchDebridSidecars
import com.welsaza.tv.source.reconcileDebridSourceFiles
import com.welsaza.tv.util.SubtitleSidecarMatcher
import com.welsaza.tv.util.resolvePackNameFromPath
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import retrofit2.HttpException

@Singleton
class RealdebridRepo @Inject constructor(
    private val api: RealdebridApi,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaFileDao: MediaFileDao,
) {
    private val refreshMutex = Mutex()

    private val archiveExtensions = setOf("rar", "zip", "7z", "tar", "gz", "bz2")
    /**
     * Two or three digits after "r", tested against the already lowercased extension.
     */
    private val rarPartRegex = Regex("^r\\d{2,3}$")

    // ── Source lifecycle ──────────────────────────────────────────────

    suspend fun probeSource(source: SourceInstance) {
        val auth = getAuth() ?: throw Exception("No Real-Debrid API key configured")
        try {
            api.getUser(auth)
        } catch (e: HttpException) {
            if (e.code() == 401) {
                // Same flow as authedCall, but it throws instead of returning null, so a failed
                // probe surfaces as an error.
                val newAuth = refreshAccessToken() ?: throw Exception("Real-Debrid token expired and refresh failed")
                api.getUser(newAuth)
            } else {
                throw e
            }
        }
    }

    /**
     * Walks the user's downloaded torrents and reports each video file's RD link and filename.
     * When [SourceInstance.includeSavedLinks] is set, also walks the user's
     * /downloads list and reports saved video links not already seen among the torrents.
     */
    suspend fun scanSource(
        source: SourceInstance,
        onFileDiscovered: suspend (
            sourceInstanceId: String,
            remoteId: String,
            filename: String,
            packName: String?,
            sizeBytes: Long?,
            addedAtMillis: Long,
            sidecars: List<String>,
        ) -> Unit,
    ) = withContext(Dispatchers.IO) {
        val (allTorrents, torrentsComplete) = fetchAllTorrents()
        val downloaded = allTorrents.filter { it.status == "downloaded" }

        Log.d(TAG, "scanSource: fetching info for ${downloaded.size} downloaded torrents " +
                "(concurrency=$INFO_FETCH_CONCURRENCY, listComplete=$torrentsComplete)")

        // Fetch torrent infos in parallel with bounded concurrency. Failures are
        // counted so we can decide (after all in-flight calls finish) whether to
        // run the scan reconcile.
        val infoFailures = AtomicInteger(0)
        // At most INFO_FETCH_CONCURRENCY info calls are in flight. All async jobs are created up
        // front and wait for a permit. The failure counter is atomic because the jobs run on IO
        // dispatcher threads.
        val semaphore = Semaphore(INFO_FETCH_CONCURRENCY)
        val infosFetched = coroutineScope {
            downloaded.map { torrent ->
                async {
                    semaphore.withPermit {
                        try {
                            val info = authedCall { api.getTorrentInfo(it, torrent.id) }
                            // A null info means no API key was available. It counts as a failure
                            // so the reconcile is skipped.
                            if (info != null) torrent to info else {
                                infoFailures.incrementAndGet()
                                null
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to fetch info for torrent ${torrent.id}", e)
                            infoFailures.incrementAndGet()
                            null
                        }
                    }
                }
            }.awaitAll().filterNotNull()
        }

        // Links of emitted video files (lowercased), used for dedup and reconcile.
        val claimedLinks = LinkedHashSet<String>()
        for ((torrent, info) in infosFetched) {
            // A missing or unparseable added date falls back to the scan time, so that value
            // differs on every scan.
            val itemId = parseIso8601ToEpochMillis(info.added) ?: System.currentTimeMillis()

            // Skip torrents that contain archived files (e.g. packed .rar/.zip)
            if (isArchive(torrent.filename) || info.files.any { isArchive(it.path) }) {
                // A single archive file anywhere in the torrent, selected or not, also skips all
                // of its video files. Their links are then absent from the claimedLinks passed to
                // the reconcile.
                Log.w(TAG, "Skipping archive-packed torrent \"${torrent.filename}\" " +
                        "(${info.files.size} files); extract on RD to stream.")
                continue
            }

            // Links are matched by position: the i-th selected file takes the i-th entry of
            // info.links, and a selected file past the end of links is dropped. Unselected files
            // never use up a link.
            val selectedFiles = info.files.filter { it.selected == 1 }

            // Pair (index → link) for selected files. Files without a link at their
            // index are skipped.
            val selectedPairs = selectedFiles.mapIndexedNotNull { i, f ->
                info.links.getOrNull(i)?.let { f to it }
            }
            val subtitlePairs = selectedPairs.mapNotNull { (file, link) ->
                val name = file.path.substringAfterLast('/')
                if (SubtitleSidecarMatcher.isSubtitleFile(name)) name to link else null
            }

            for ((file, link) in selectedPairs) {
                val filename = file.path.substringAfterLast('/')
                if (!isVideo(filename)) continue
                // Lowercased so the saved-links dedup ignores case. Only video files are claimed,
                // not the subtitle files paired above.
                claimedLinks.add(link.lowercase())
                val packName = resolvePackNameFromPath(file.path, torrent.filename)
                // Sidecars are chosen only from subtitle files in the same torrent.
                val sidecars = matchDebridSidecars(filename, subtitlePairs)
                onFileDiscovered(
                    source.id, link, filename, packName, file.bytes, itemId, sidecars,
                )
            }
        }

        // ── Manual saved links (/downloads) ──
        // Only fetched when the user opted in.
        var savedLinksComplete = true
        // When this is off, savedLinksComplete stays true, so only the torrent side decides
        // whether to reconcile, and claimedLinks holds torrent links only.
        if (source.includeSavedLinks) {
            val (allDownloads, downloadsComplete) = fetchAllDownloads()
            savedLinksComplete = downloadsComplete
            var emitted = 0
            for (download in allDownloads) {
                val filename = download.filename?.takeIf { it.isNotBlank() } ?: continue
                if (!isVideo(filename) || isArchive(filename)) continue
                // The claimedLinks.add check below also drops a link repeated within /downloads,
                // not just links already emitted from torrents.
                val streamingLink = download.link?.takeIf { it.isNotBlank() } ?: continue

                // Dedup against torrent-sourced entries
                if (!claimedLinks.add(streamingLink.lowercase())) continue

                val addedMillis = parseIso8601ToEpochMillis(download.addedDate) ?: System.currentTimeMillis()
                // Saved links carry no pack name, size or sidecars.
                onFileDiscovered(source.id, streamingLink, filename, null, null, addedMillis, emptyList())
                emitted++
            }
            Log.d(TAG, "scanSource: saved links — fetched=${allDownloads.size} emitted=$emitted complete=$savedLinksComplete")
        }

        // ── Reconcile ────────────────────────────────────────────────────
        // Skip the reconcile if any part of the scan was incomplete:
        //   • listComplete=false — the /torrents list couldn't be fully fetched
        //   • infoFailures>0     — one or more /torrents/info calls failed
        //   • downloadsComplete=false — the /downloads list couldn't be fully fetched
        // Marking rows unavailable in those cases would hide content that is
        // still present in the user's RD account.
        if (torrentsComplete && infoFailures.get() == 0 && savedLinksComplete) {
            val keepUnavailable = userPreferencesRepository.getKeepUnavailableItems.first()
            val result = reconcileDebridSourceFiles(mediaFileDao, source.id, claimedLinks, keepUnavailable)
            if (result.markedUnavailable > 0 || result.deleted > 0) {
                Log.i(TAG, "scanSource: reconcile marked=${result.markedUnavailable} deleted=${result.deleted}")
            }
        } else {
            Log.w(TAG, "scanSource: incomplete scan (listComplete=$torrentsComplete " +
                    "infoFailures=${infoFailures.get()} " +
                    "downloadsComplete=$savedLinksComplete) — " +
                    "skipping reconcile, no removals applied")
        }
    }

    /**
     * Walks /torrents pages until we run out of items, mirroring [fetchAllDownloads].
     * Returns (items, complete) — `complete` is false when a page couldn't be fetched,
     * so callers can skip downstream work (reconcile) that depends on a full picture.
     */
    private suspend fun fetchAllTorrents(): Pair<List<RealdebridTorrent>, Boolean> {
        val out = mutableListOf<RealdebridTorrent>()
        var page = 1
        while (true) {
            // A missing API key makes authedCall return null, which ends the walk as incomplete
            // with the pages gathered so far. Other HTTP errors are thrown to the caller. When the
            // total is an exact multiple of the page size, one extra empty page is requested.
            val pageItems = authedCall { api.getTorrents(it, page, TORRENTS_PAGE_LIMIT) } ?: return out to false
            if (pageItems.isEmpty()) break
            out.addAll(pageItems)
            if (pageItems.size < TORRENTS_PAGE_LIMIT) break
            page++
        }
        return out to true
    }

    /**
     * Walks /downloads pages until we run out of items. Wraps each page call in
     * [authedCall] so a 401 mid-walk still triggers a refresh and retries the page.
     *
     * Returns (items, complete) — `complete` is false when a page couldn't be fetched,
     * so the scanner knows the reconcile should be skipped.
     */
    private suspend fun fetchAllDownloads(): Pair<List<RealdebridDownload>, Boolean> {
        val out = mutableListOf<RealdebridDownload>()
        var page = 1
        while (true) {
            // Same stopping rules as fetchAllTorrents, with a page size of 100.
            val pageItems = authedCall { api.getDownloads(it, page, 100) } ?: return out to false
            if (pageItems.isEmpty()) break
            out.addAll(pageItems)
            if (pageItems.size < 100) break   // last page
            page++
        }
        return out to true
    }

    // ── Streaming ────────────────────────────────────────────────────

    /**
     * Call /unrestrict/link and return the download URL.
     * Makes up to 3 attempts with exponential backoff on 502/503/504 errors.
     */
    suspend fun getStreamingUrl(stableLink: String): String? {
        val retryableCodes = setOf(502, 503, 504)
        var retries = 0
        while (retries < 3) {
            try {
                val result = authedCall { api.unrestrictLink(it, stableLink) }
                return result?.download
            } catch (e: HttpException) {
                val code = e.code()
                // retries counts failures already retried. The first retryable error waits 1s, the
                // second waits 2s, and a third returns null, giving three attempts in all. Any
                // other HTTP code, including a 401 still failing after the refresh in authedCall,
                // returns null at once.
                if (code in retryableCodes && retries < 2) {
                    retries++
                    val delayMs = (1 shl (retries - 1)) * 1000L // 1s, 2s
                    Log.w(TAG, "HTTP $code on attempt $retries, retrying in ${delayMs}ms")
                    delay(delayMs)
                } else {
                    Log.e(TAG, "Failed to unrestrict link", e)
                    return null
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to unrestrict link", e)
                return null
            }
        }
        return null
    }

    // ── User / torrents ──────────────────────────────────────────────

    suspend fun getUser(): RealdebridUser? {
        return try {
            authedCall { api.getUser(it) }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getAllUserTorrents(): List<RealdebridTorrent> {
        return try {
            // An incomplete list is returned as-is, without the completeness flag. An exception
            // gives an empty list.
            fetchAllTorrents().first
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun deleteTorrent(id: String) {
        try {
            // Returns normally whether or not the delete succeeded. A missing key is not even
            // logged.
            authedCall { api.deleteTorrent(it, id) }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to delete torrent $id", e)
        }
    }

    suspend fun deleteAllRealdebridData() {
        userPreferencesRepository.clearRealdebridData()
    }

    // ── 401 handling (retry-once with refresh) ──────────────────────

    /**
     * Runs [block] with a Bearer auth header. On HTTP 401, attempts a refresh-token
     * flow once and retries. Returns null if auth token can't be obtained.
     */
    private suspend fun <T> authedCall(block: suspend (String) -> T): T? {
        // Only a missing API key yields null. After one refresh the block runs a second time, and
        // any exception from that retry propagates, including another 401.
        val auth = getAuth() ?: return null
        return try {
            block(auth)
        } catch (e: HttpException) {
            if (e.code() == 401) {
                Log.w(TAG, "Got 401, attempting token refresh")
                val newAuth = refreshAccessToken()
                if (newAuth != null) {
                    block(newAuth)
                } else {
                    Log.e(TAG, "Token refresh failed, re-throwing 401")
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Refresh the Real-Debrid access token using the stored refresh token.
     * Thread-safe: uses a Mutex to prevent thundering herd.
     * Returns the new "Bearer ..." auth string, or null if refresh failed.
     */
    private suspend fun refreshAccessToken(): String? {
        // Refreshes run one at a time. The refresh token is read inside the lock, so a caller that
        // waited picks up the token saved by the previous refresh, but it still performs its own
        // refresh. The early return from run leaves withLock, which releases the mutex.
        refreshMutex.withLock {
            val refreshToken = userPreferencesRepository.getRealDebridRefreshToken.first()
                ?: run {
                    Log.e(TAG, "No refresh token available — user must re-pair Real-Debrid")
                    return null
                }

            val clientId = userPreferencesRepository.getRealDebridClientId.first() ?: RD_CLIENT_ID
            val clientSecret = userPreferencesRepository.getRealDebridClientSecret.first() ?: RD_CLIENT_SECRET

            return try {
                Log.d(TAG, "Refreshing Real-Debrid access token")
                val response = api.refreshToken(
                    clientId = clientId,
                    clientSecret = clientSecret,
                    refreshToken = refreshToken,
                )

                // Persist new tokens
                userPreferencesRepository.saveRealDebridCredentials(
                    apiKey = response.accessToken,
                    refreshToken = response.refreshToken,
                    clientId = null,
                    clientSecret = null,
                )

                Log.i(TAG, "Real-Debrid token refreshed successfully, expires in ${response.expiresIn}s")
                "Bearer ${response.accessToken}"
            } catch (e: Exception) {
                Log.e(TAG, "Failed to refresh Real-Debrid token", e)
                null
            }
        }
    }

    private suspend fun getAuth(): String? =
        userPreferencesRepository.getRealDebridApiKey.first()?.let { "Bearer $it" }

    private fun isVideo(filename: String): Boolean =
        filename.endsWith(".mkv", ignoreCase = true) || filename.endsWith(".mp4", ignoreCase = true)

    private fun isArchive(path: String): Boolean {
        // The extension is the text after the last dot, or empty when there is none. Split RAR
        // volumes go through rarPartRegex: "r00" and "r123" match, "r1" and "r1234" do not.
        val ext = path.substringAfterLast('.', "").lowercase()
        return ext in archiveExtensions || rarPartRegex.matches(ext)
    }

    /** Tries ISO-8601 instant form first, falls back to the
     *  `yyyy-MM-dd HH:mm:ss` UTC form. Returns null on failure. */
    private fun parseIso8601ToEpochMillis(iso: String?): Long? {
        if (iso == null) return null
        return try {
            Instant.parse(iso).toEpochMilli()
        } catch (_: Exception) {
            try {
                // SimpleDateFormat is not thread-safe, so a fresh instance is built per call.
                // Instant.parse needs a zone designator such as a trailing Z, so the
                // space-separated form is read here as UTC.
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }.parse(iso)?.time
            } catch (_: Exception) { null }
        }
    }

    companion object {
        private const val TAG = "RealdebridRepo"
        private const val RD_CLIENT_ID = "YOUR_RD_CLIENT_ID"
        private const val RD_CLIENT_SECRET = ""
        // Page size for /torrents and /downloads pagination.
        private const val TORRENTS_PAGE_LIMIT = 100
        // Max parallel /torrents/info calls during a scan.
        private const val INFO_FETCH_CONCURRENCY = 12
    }
}
