package com.welsaza.tv.source.alldebrid

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.AlldebridApi
import com.welsaza.tv.network.AlldebridFileNode
import com.welsaza.tv.network.AlldebridMagnetFiles
import com.welsaza.tv.network.AlldebridUser
import com.welsaza.tv.source.matchDebridSidecars
import com.welsaza.tv.source.reconcileDebridSourceFiles
import com.welsaza.tv.util.SubtitleSidecarMatcher
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Singleton
class AlldebridRepo @Inject constructor(
    private val api: AlldebridApi,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaFileDao: MediaFileDao
) {

    companion object {
        private const val TAG = "AlldebridRepo"
        private const val AGENT = "welsaza"
        // Status code of a magnet whose files are ready.
        private const val MAGNET_STATUS_READY = 4
        private val VIDEO_EXTENSIONS = setOf("mkv", "mp4", "avi", "m4v", "webm", "ts", "mov")
    }

    private val archiveExtensions = setOf("rar", "zip", "7z", "tar", "gz", "bz2")
    /**
     * Matches split-RAR extensions of two or three digits, such as "r05" or "r123", but not "r1".
     */
    private val rarPartRegex = Regex("^r\\d{2,3}$")

    // Connection check + plan info: GET /v4/user.
    suspend fun probeSource(source: SourceInstance) {
        // Unlike getUser, this throws on a missing key or an API error so the caller can surface
        // the failure.
        val apiKey = getApiKey() ?: throw Exception("No AllDebrid API key configured")
        Log.i(TAG, "probeSource: hitting /v4/user for source=${source.id}")
        val response = api.getUser(AGENT, apiKey)
        if (!response.isSuccess) {
            // The error message is preferred, then the code.
            val errorMsg = response.error?.message ?: response.error?.code ?: "Unknown error"
            throw Exception("AllDebrid API error: $errorMsg")
        }
        val user = response.data?.user
        Log.i(TAG, "probeSource: OK — user=${user?.username ?: "?"} premium=${user?.isPremium}")
    }

    // Lists the account's magnets, fetches the file trees of the ready ones via
    // `/magnet/files` and emits every video file under the stable path
    // alldebrid:<file-link>.
    //
    // Optionally also imports `/user/links` (when the source's `includeSavedLinks`
    // flag is on). Saved links are emitted as their own files; duplicates of
    // magnet-derived stable paths are skipped via the shared `emittedPaths` set.
    //
    // After a clean run, triggers the shared debrid reconciler with the emitted
    // stable-path set so rows whose magnet/link is no longer active are marked
    // unavailable or deleted, depending on `keepUnavailableItems`. An API error
    // or exception skips reconciliation, so a failed fetch cannot mass-flip rows.
    suspend fun scanSource(
        source: SourceInstance,
        onFileDiscovered: suspend (sourceId: String, streamingPath: String, filename: String, folderName: String?, sizeBytes: Long?, capturedAt: Long?, subtitles: List<String>) -> Unit
    ) = withContext(Dispatchers.IO) {
        val apiKey = getApiKey()
        if (apiKey == null) {
            Log.w(TAG, "scanSource: no API key configured — aborting")
            return@withContext
        }
        val emittedPaths = mutableSetOf<String>()
        Log.i(TAG, "scanSource: starting for source=${source.id}")
        var totalMagnets = 0
        var ready = 0
        var skippedNotReady = 0
        var skippedArchive = 0
        var emittedFiles = 0
        var savedLinks = 0
        var reconcileSucceeded = false
        try {
            val magnetsResponse = api.getMagnets(AGENT, apiKey)
            if (!magnetsResponse.isSuccess) {
                val errorCode = magnetsResponse.error?.code
                val errorMsg = magnetsResponse.error?.message
                Log.w(TAG, "scanSource: AllDebrid /magnet/status returned error: code=$errorCode message=$errorMsg")
                return@withContext
            }

            val magnets = magnetsResponse.data?.magnets ?: emptyList()
            totalMagnets = magnets.size
            Log.i(TAG, "scanSource: AllDebrid returned $totalMagnets magnets")

            // Only magnets with the ready status have file trees worth fetching. The rest are
            // counted as skipped.
            val readyMagnets = magnets.filter { it.statusCode == MAGNET_STATUS_READY }
            ready = readyMagnets.size
            skippedNotReady = totalMagnets - ready

            // With no ready magnets and saved links off, the scan returns before reconciling, so
            // existing rows stay untouched.
            if (readyMagnets.isEmpty() && !source.includeSavedLinks) {
                Log.i(TAG, "scanSource: no ready magnets — nothing to emit")
                return@withContext
            } else if (readyMagnets.isNotEmpty()) {
                // One batched request covers all ready magnet ids.
                val filesResponse = api.getMagnetFiles(AGENT, apiKey, readyMagnets.map { it.id })
                if (!filesResponse.isSuccess) {
                    val errCode = filesResponse.error?.code
                    val errMsg = filesResponse.error?.message
                    Log.w(TAG, "scanSource: /magnet/files returned error: code=$errCode message=$errMsg")
                    return@withContext
                } else {
                    val filesInfos = filesResponse.data?.magnets ?: emptyList()
                    // Entries whose id does not parse as a number are dropped. Their magnets then
                    // miss the lookup below and emit nothing.
                    val filesById = filesInfos.mapNotNull<AlldebridMagnetFiles, Pair<Long, List<AlldebridFileNode>>> { info ->
                        val id = info.id.toLongOrNull() ?: return@mapNotNull null
                        id to (info.files ?: emptyList())
                    }.toMap()
                    Log.i(TAG, "scanSource: /magnet/files returned file trees for ${filesById.size}/${readyMagnets.size} ready magnets")

                    for (magnet in readyMagnets) {
                        // Ready magnets missing from the batched file response are skipped without
                        // logging.
                        val files = filesById[magnet.id] ?: continue
                        if (files.isEmpty()) continue

                        val folderName = magnet.filename.orEmpty()
                        // DFS walk the tree so files nested under `entries` get indexed too.
                        val flatFiles = flattenFiles(files)
                        // Skip archive-packed magnets; they must be extracted on AllDebrid to stream.
                        if (isArchive(folderName) || flatFiles.any { isArchive(it.name.orEmpty()) }) {
                            skippedArchive++
                            Log.w(TAG, "Skipping archive-packed magnet \"$folderName\" " +
                                    "(${flatFiles.size} files); extract on AllDebrid to stream.")
                            continue
                        }
                        // Magnet dates are unix seconds, so they are multiplied by 1000.
                        // Completion is preferred over upload, and the current time is used when
                        // both are absent.
                        val capturedAt = (magnet.completionDate ?: magnet.uploadDate)?.let { it * 1000L } ?: System.currentTimeMillis()
                        // Subtitle candidates come from the same flattened tree, paired by
                        // filename with their stable path, so sidecars only match within one
                        // magnet.
                        val companionPairs = flatFiles.mapNotNull { f ->
                            val n = f.name?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                            val l = f.link?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                            if (!SubtitleSidecarMatcher.isSubtitleFile(n)) return@mapNotNull null
                            n to "alldebrid:$l"
                        }
                        for (file in flatFiles) {
                            val name = file.name?.takeIf { it.isNotBlank() } ?: continue
                            val link = file.link?.takeIf { it.isNotBlank() } ?: continue
                            if (!isVideo(name)) continue
                            val streamingPath = "alldebrid:$link"
                            // Paths are stored lowercased with Locale.ROOT, so the saved-link
                            // dedup and the reconciler compare case-insensitively. The path passed
                            // to the callback keeps its original case, because the link is
                            // unlocked verbatim.
                            emittedPaths.add(streamingPath.lowercase(Locale.ROOT))
                            // A missing or zero file size falls back to the magnet's total. For
                            // example, a null file size in a 4_000_000_000-byte magnet reports
                            // 4_000_000_000.
                            val sizeBytes = file.size?.takeIf { it > 0 } ?: magnet.size.takeIf { it > 0 }
                            val sidecars = matchDebridSidecars(name, companionPairs)
                            // The raw nullable filename is passed, not the orEmpty value used for
                            // the archive check.
                            onFileDiscovered(source.id, streamingPath, name, magnet.filename, sizeBytes, capturedAt, sidecars)
                            emittedFiles++
                        }
                    }
                }
            }

            // Optional /user/links import. Saved links are flat (no magnet
            // grouping). Skipped when the source toggle is off. A failed fetch
            // ends the scan without reconciling, since reconciling a partial
            // fetch would mark surviving links unavailable.
            if (source.includeSavedLinks) {
                val linksResponse = api.getSavedLinks(AGENT, apiKey)
                if (!linksResponse.isSuccess) {
                    val errCode = linksResponse.error?.code
                    val errMsg = linksResponse.error?.message
                    Log.w(TAG, "scanSource: /user/links returned error: code=$errCode message=$errMsg; skipping reconcile")
                    return@withContext
                } else {
                    val links = linksResponse.data?.links ?: emptyList()
                    Log.i(TAG, "scanSource: AllDebrid returned ${links.size} saved links")
                    for (link in links) {
                        val name = link.filename?.takeIf { it.isNotBlank() } ?: continue
                        val streamingPath = link.link?.takeIf { it.isNotBlank() }?.let { "alldebrid:$it" } ?: continue
                        if (!isVideo(name)) continue
                        if (isArchive(name)) continue
                        // Dedup against magnet-emitted paths so a link that's
                        // also part of a ready magnet isn't processed twice.
                        if (!emittedPaths.add(streamingPath.lowercase(Locale.ROOT))) continue
                        val sizeBytes = link.size.takeIf { it > 0 }
                        // `date` from /user/links is unix-seconds; lift to ms to
                        // match the rest of the pipeline.
                        val capturedAt = link.date?.takeIf { it > 0 }?.let { it * 1000L }
                            ?: System.currentTimeMillis()
                        // Saved links carry no folder and no subtitle sidecars.
                        onFileDiscovered(source.id, streamingPath, name, null, sizeBytes, capturedAt, emptyList())
                        emittedFiles++
                        savedLinks++
                    }
                }
            }

            // Reached only when every requested fetch succeeded. Any early return or exception
            // leaves this false, so reconciliation never runs on a partial path set.
            reconcileSucceeded = true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to scan AllDebrid", e)
        }

        Log.i(
            TAG,
            "scanSource: done — totalMagnets=$totalMagnets ready=$ready " +
                "skippedNotReady=$skippedNotReady skippedArchive=$skippedArchive " +
                "emittedFiles=$emittedFiles savedLinks=$savedLinks succeeded=$reconcileSucceeded"
        )

        if (!reconcileSucceeded) return@withContext

        // The preference is read only after a successful scan, and it decides between marking rows
        // unavailable and deleting them.
        val keepUnavailable = userPreferencesRepository.getKeepUnavailableItems.first()
        val reconcileReport = reconcileDebridSourceFiles(
            mediaFileDao,
            source.id,
            emittedPaths,
            keepUnavailable
        )
        // Logs only when the reconciler actually changed rows.
        if (reconcileReport.markedUnavailable > 0 || reconcileReport.deleted > 0) {
            Log.i(
                TAG,
                "scanSource: reconcile marked=${reconcileReport.markedUnavailable} " +
                    "deleted=${reconcileReport.deleted}"
            )
        }
    }

    /**
     * Walk AllDebrid's nested file tree (subfolders are nodes with `entries`)
     * and return every leaf with a non-blank `link`.
     */
    private fun flattenFiles(nodes: List<AlldebridFileNode>): List<AlldebridFileNode> {
        val out = mutableListOf<AlldebridFileNode>()
        fun walk(items: List<AlldebridFileNode>) {
            for (node in items) {
                // A node with non-empty entries is treated as a folder and recursed into. A node
                // with null or empty entries counts as a leaf only if it has a link.
                if (!node.entries.isNullOrEmpty()) walk(node.entries)
                else if (!node.link.isNullOrBlank()) out.add(node)
            }
        }
        walk(nodes)
        return out
    }

    // Unlock the stored link at play time to get a direct streaming URL.
    suspend fun getStreamingUrl(stablePath: String): String? {
        val apiKey = userPreferencesRepository.getAlldebridApiKey.first() ?: return null

        return try {
            if (!stablePath.startsWith("alldebrid:")) {
                Log.w(TAG, "getStreamingUrl: malformed stable path '$stablePath'")
                return null
            }
            // The prefix was checked above, so this strips exactly the leading "alldebrid:".
            val link = stablePath.substringAfter("alldebrid:")
            if (link.isBlank()) return null

            val unlockResponse = api.unlockLink(AGENT, apiKey, link)
            if (!unlockResponse.isSuccess) {
                val unlockErr = unlockResponse.error?.message ?: unlockResponse.error?.code
                Log.w(TAG, "getStreamingUrl: /link/unlock failed: $unlockErr")
                return null
            }
            unlockResponse.data?.link
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get AllDebrid streaming URL for $stablePath", e)
            null
        }
    }

    suspend fun getUser(): AlldebridUser? {
        val apiKey = getApiKey() ?: return null
        return try {
            val response = api.getUser(AGENT, apiKey)
            // API errors and exceptions both collapse to null.
            if (response.isSuccess) response.data?.user else null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get AllDebrid user", e)
            null
        }
    }

    fun describePlan(user: AlldebridUser): String = if (user.isPremium) "Premium account" else "Free account"

    fun formatExpiration(user: AlldebridUser): String? {
        // premiumUntil is unix seconds. Null or non-positive values give no expiration.
        val timestamp = user.premiumUntil?.takeIf { it > 0L } ?: return null
        return try {
            // Renders as yyyy-MM-dd in the device's time zone.
            DateTimeFormatter.ISO_LOCAL_DATE
                .withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochSecond(timestamp))
        } catch (_: Exception) {
            null
        }
    }

    private suspend fun getApiKey(): String? {
        return userPreferencesRepository.getAlldebridApiKey.first()?.takeIf { it.isNotBlank() }
    }

    private fun isVideo(filename: String): Boolean {
        // A name without a dot yields an empty extension, which never matches.
        val ext = filename.substringAfterLast('.', "").lowercase()
        return ext in VIDEO_EXTENSIONS
    }

    private fun isArchive(path: String): Boolean {
        val ext = path.substringAfterLast('.', "").lowercase()
        return ext in archiveExtensions || rarPartRegex.matches(ext)
    }
}
