package com.welsaza.tv.data

import android.util.Log
import com.welsaza.tv.data.db.MediaMetadataDao
import com.welsaza.tv.data.db.MediaMetadataEntity
import com.welsaza.tv.data.db.MediaSource
import com.welsaza.tv.data.db.MediaType
import com.welsaza.tv.util.FilenameParser
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

class RealdebridRepo @Inject constructor(
    private val realdebridApi: RealdebridApi,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val metadataDao: MediaMetadataDao,
    private val metadataScanManager: MetadataScanManager
) {
    private val videoExtensions = setOf(".mkv", ".mp4", ".avi", ".mov", ".wmv", ".flv", ".webm")

    /**
     * Helper function to check if a file path corresponds to a video file.
     */
    private fun isVideoFile(pathOrName: String): Boolean {
        // Only the final path segment is checked, case-insensitively, so "Show/EP.MKV" counts as
        // video.
        val name = pathOrName.substringAfterLast('/')
        return videoExtensions.any { name.endsWith(it, ignoreCase = true) }
    }

    /**
     * Reads the 'selected' flag from a RD torrent file object via reflection, even if the field is missing
     * from the local RealdebridTorrent data class. A value of 1 counts as selected.
     */
    private fun selectedValue(obj: Any?): Int {
        if (obj == null) return 0
        // Try getter first
        runCatching {
            val getter = obj.javaClass.methods.firstOrNull { it.name == "getSelected" && it.parameterTypes.isEmpty() }
            // As with pathValue, this returns whenever the block completes, including 0 when no
            // getter exists. The field read runs only after a thrown exception.
            return when (val v = getter?.invoke(obj)) {
                is Int -> v
                is Number -> v.toInt()
                is String -> v.toIntOrNull() ?: 0
                else -> 0
            }
        }.onFailure { /* ignore */ }
        // Fallback when reflection on the getter fails: read the field named "selected"
        runCatching {
            obj.javaClass.declaredFields.firstOrNull { it.name == "selected" }?.let {
                it.isAccessible = true
                return when (val v = it.get(obj)) {
                    is Int -> v
                    is Number -> v.toInt()
                    is String -> v.toIntOrNull() ?: 0
                    else -> 0
                }
            }
        }
        return 0
    }

    /**
     * Retrieves the 'path' String from a RD torrent file object without relying on the data class field.
     */
    private fun pathValue(obj: Any?): String? {
        if (obj == null) return null
        // Try the getter first
        runCatching {
            val m = obj.javaClass.methods.firstOrNull { it.name == "getPath" && it.parameterTypes.isEmpty() }
            // This return fires whenever the block completes, even with no getter or a null
            // result. The field read below runs only if the lookup or the call throws.
            return (m?.invoke(obj) as? String)?.takeIf(String::isNotBlank)
        }
        // Fallback when reflection on the getter fails: read the field named "path"
        runCatching {
            val f = obj.javaClass.declaredFields.firstOrNull { it.name == "path" }
            f?.isAccessible = true
            (f?.get(obj) as? String)?.let { return it.takeIf(String::isNotBlank) }
        }
        return null
    }

    /**
     * Chooses the "best" file path from a list of RD torrent file objects:
     * - Only 'selected' files.
     * - Prefers video extensions.
     * - Otherwise the first selected one.
     * Returns a String path or null if none found.
     */
    private fun pickBestSelectedFilePath(files: List<Any?>): String? {
        // Only files whose selected flag reads exactly 1 count. An unreadable flag reads as 0, so
        // that file is excluded.
        val selected = files.filter { selectedValue(it) == 1 }
        if (selected.isEmpty()) return null

        // First prefer a known video extension
        selected.firstOrNull { pathValue(it)?.let(::isVideoFile) == true }
            ?.let { return pathValue(it) }

        // Otherwise return the first selected file path
        return selected.firstOrNull()?.let { pathValue(it) }
    }

    /**
     * Generates a temporary streaming URL for a given Real-Debrid hoster link.
     * @param link The hoster link to unrestrict.
     * @return The temporary direct streaming URL, or null if it fails.
     */
    suspend fun getStreamingUrl(link: String): String? {
        // Read the API key from preferences.
        val apiKey = userPreferencesRepository.getRealDebridApiKey.firstOrNull()

        if (apiKey.isNullOrBlank()) {
            Log.e("RealdebridRepo", "Cannot get streaming URL without an API key.")
            return null
        }

        return safeApiCall {
            realdebridApi.unrestrictLink(
                authToken = "Bearer $apiKey",
                link = link
            )
        }.fold(
            onSuccess = {
                Log.d("RealdebridRepo", "Successfully unrestricted link. New URL: ${it.download}")
                it.download
            },
            onFailure = {
                Log.e("RealdebridRepo", "Failed to unrestrict link: $link", it)
                null
            }
        )
    }

    suspend fun getUser(): RealdebridUser? {
        val apiKey = userPreferencesRepository.getRealDebridApiKey.firstOrNull()

        if (apiKey.isNullOrBlank()) {
            Log.e("RealdebridRepo", "Cannot get user details without an API key.")
            return null
        }

        return safeApiCall {
            realdebridApi.getUser(authToken = "Bearer $apiKey")
        }.fold(
            onSuccess = { it },
            onFailure = {
                Log.e("RealdebridRepo", "Failed to get user details", it)
                null
            }
        )
    }

    /**
     * Deletes all cached metadata that was sourced from Real-Debrid.
     * This is more targeted than wiping all downloaded media metadata.
     */
    suspend fun deleteAllRealdebridData() {
        metadataDao.deleteBySource(MediaSource.REALDEBRID)
    }

    /**
     * Deletes a single torrent from a user's Real-Debrid account.
     * @param torrentId The unique ID of the torrent to delete.
     */
    suspend fun deleteTorrent(torrentId: String) {
        withContext(Dispatchers.IO) {
            val apiKey = userPreferencesRepository.getRealDebridApiKey.firstOrNull()

            if (apiKey.isNullOrBlank()) {
                // Unlike the other calls, a missing key here throws to the caller instead of
                // returning null.
                throw Exception("API key missing")
            }

            Log.i("RealdebridRepo", "Deleting torrent from Real-Debrid: $torrentId")
            // The Retrofit api call will handle the request. If it fails, it throws an exception
            // to the caller.
            realdebridApi.deleteTorrent(authToken = "Bearer $apiKey", id = torrentId)
        }
    }

    /**
     * Fetches all torrents from a user's Real-Debrid account across all pages.
     * This is a multi-step network call and is performed on the IO dispatcher.
     * @return A list of all RealdebridTorrent objects.
     */
    suspend fun getAllUserTorrents(): List<RealdebridTorrent> =
        withContext(Dispatchers.IO) {
            val apiKey = userPreferencesRepository.getRealDebridApiKey.firstOrNull()

            if (apiKey.isNullOrBlank()) {
                // Return an empty list instead of throwing an exception to prevent crashes.
                return@withContext emptyList()
            }

            val allTorrents = mutableListOf<RealdebridTorrent>()
            var currentPage = 1
            val pageSize = 100

            try {
                // Loop through all pages of torrents until the API returns an empty or partial list.
                while (true) {
                    val response = realdebridApi.getTorrents(
                        authToken = "Bearer $apiKey",
                        page = currentPage,
                        limit = pageSize
                    )

                    // Exit if no more torrents are returned
                    if (response.isNullOrEmpty()) {
                        break
                    }

                    allTorrents.addAll(response)

                    // Exit if last page of partial results is reached
                    if (response.size < pageSize) {
                        break
                    }

                    currentPage++
                }
            } catch (e: Exception) {
                Log.e("RealdebridRepo", "Error fetching all user torrents", e)
                // On failure, return an empty list so an incomplete result is never treated as complete.
                return@withContext emptyList()
            }

            allTorrents
        }

    /**
     * Orchestrates a full, lightweight synchronization of Real-Debrid data.
     * It performs a fast, metadata-only data pass using `upsert`.
     * Heavy file processing is handled by `MetadataScanManager`.
     * @return The entities that were upserted.
     */
    suspend fun performSync(onProgress: suspend (SyncProgress) -> Unit): List<MediaMetadataEntity> =
        withContext(Dispatchers.IO) {
            onProgress(SyncProgress.ConnectingToRealDebrid)
            val allTorrents = getAllUserTorrents()
            // An empty result, including a missing API key, returns before reconciliation. Nothing
            // is marked unavailable in that case.
            if (allTorrents.isEmpty()) {
                onProgress(SyncProgress.Completed)
                return@withContext emptyList()
            }

            // Resolve the selected video path of each torrent
            val resolvedItems = allTorrents.mapNotNull { torrent ->
                val chosenPath = pickBestSelectedFilePath(torrent.files)
                val chosenIndex = torrent.files.filter { selectedValue(it) == 1 }
                    .indexOfFirst { pathValue(it) == chosenPath }
                val link = torrent.links.getOrNull(chosenIndex)
                // The link at the chosen file's position among the selected files is used. Torrents
                // with no matching link or no selected file path are skipped entirely.
                if (link != null && chosenPath != null) Triple(torrent, link, chosenPath) else null
            }

            onProgress(SyncProgress.DiscoveredItems(resolvedItems.size))

            // Unrestrict each hoster link; only links that resolve are kept
            val allRemoteDownloads = mutableListOf<Pair<RealdebridTorrent, RealdebridDownload>>()
            resolvedItems.forEachIndexed { index, (torrent, link, chosenPath) ->
                if (getStreamingUrl(link) != null) {
                    allRemoteDownloads.add(
                        torrent to RealdebridDownload(link = link, filename = chosenPath, addedDate = torrent.added)
                    )
                }
                onProgress(SyncProgress.UnrestrictingLinks(index + 1, resolvedItems.size))
            }

            val newItems = reconcileAndUpsert(allRemoteDownloads) { count ->
                onProgress(SyncProgress.AddingItems(count, allRemoteDownloads.size))
            }

            onProgress(SyncProgress.Completed)
            return@withContext newItems
        }

    private suspend fun reconcileAndUpsert(
        remoteDownloads: List<Pair<RealdebridTorrent, RealdebridDownload>>,
        onProgress: suspend (countForThisBatch: Int) -> Unit
    ): List<MediaMetadataEntity> {
        // Real-Debrid dates end in a literal 'Z', i.e. they are UTC
        val rdDateFormatter =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }

        val dbItems: List<MediaMetadataEntity> = metadataDao.getAllBySource(MediaSource.REALDEBRID)
        // If two rows share a pathLower, associateBy keeps the last one.
        val currentDbUrls: Map<String?, MediaMetadataEntity> = dbItems.associateBy { it.pathLower }

        // Rows with the same hoster link collapse to one, keeping the latest addedDate. An
        // unreadable date counts as 0 and ties keep the earlier entry, so dates A=1000 and B=1000
        // keep A, while A=null and B=5 keep B.
        val remoteMap: Map<String, Pair<RealdebridTorrent, RealdebridDownload>> =
            remoteDownloads.groupBy { it.second.link }.mapValues { entry ->
                val candidates = entry.value
                var bestCandidate = candidates.first()

                if (candidates.size > 1) {
                    var latestDate: Long =
                        parseDate(bestCandidate.second.addedDate, rdDateFormatter) ?: 0L

                    for (candidate in candidates.drop(1)) {
                        val candDate =
                            parseDate(candidate.second.addedDate, rdDateFormatter) ?: 0L
                        if (latestDate < candDate) {
                            bestCandidate = candidate
                            latestDate = candDate
                        }
                    }
                }
                bestCandidate
            }

        // mark missing ones unavailable
        val remoteUrls: Set<String> = remoteMap.keys
        val dbUrls: Set<String?> = currentDbUrls.keys
        // pathLower holds the hoster link for Real-Debrid rows, so any stored link no longer
        // returned remotely is flagged. This includes links whose unrestrict call failed during
        // this sync.
        val unavailableUrls: Set<String?> = dbUrls - remoteUrls
        if (unavailableUrls.isNotEmpty()) {
            metadataDao.updateAvailability(unavailableUrls.toList(), false)
            Log.d("RealdebridRepo", "Marked ${unavailableUrls.size} entries as unavailable.")
        }

        val linksToAdd =
            mutableListOf<Pair<RealdebridTorrent, RealdebridDownload>>()
        val linksToRefresh =
            mutableListOf<Pair<RealdebridTorrent, RealdebridDownload>>()

        for (item in remoteMap.values) {
            val torrent = item.first
            val download = item.second
            val dbEntry = currentDbUrls[download.link]

            if (dbEntry == null) {
                linksToAdd.add(item)
                continue
            }
            // Reactivated rows are rebuilt from a fresh parse instead of being copied. Fields that
            // only the existing row holds are not carried over.
            if (dbEntry.isAvailable == false) {
                linksToAdd.add(item)
                continue
            }

            val existingType = dbEntry.type
            val existingTitle = dbEntry.title
            val existingShowTitle = dbEntry.showTitle

            val needsParseRefresh =
                existingType == null ||
                    existingType == MediaType.unknown ||
                    existingTitle.isNullOrBlank() ||
                    (existingType == MediaType.episode && existingShowTitle.isNullOrBlank()) ||
                    // Backfill episode rows missing season/episode numbers.
                    (existingType == MediaType.episode && dbEntry.seasonNumber == null) ||
                    (existingType == MediaType.episode && dbEntry.episodeNumber == null)
            val hasExistingLanguage = !dbEntry.preferredMetadataLanguage.isNullOrBlank()
            val hasLanguageSignal =
                hasExistingLanguage ||
                    !FilenameParser.parse(download.filename, torrent.filename).preferredMetadataLanguage.isNullOrBlank()
            val needsPathRefresh =
                dbEntry.filename != download.filename ||
                    dbEntry.packName != torrent.filename

            // Refresh when the row lacks a language that the filename now provides
            if (needsParseRefresh || (!hasExistingLanguage && hasLanguageSignal) || needsPathRefresh) {
                linksToRefresh.add(item)
            }
        }

        // NEW or reactivated items -> new entities
        val metadataNew = linksToAdd.map {
            val torrent = it.first
            val dl = it.second
            val parsed = FilenameParser.parse(
                filePath = dl.filename,
                packName = torrent.filename
            )
            // Entries whose date cannot be parsed are stamped with the current time.
            val addedDate = parseDate(dl.addedDate, rdDateFormatter) ?: System.currentTimeMillis()

            MediaMetadataEntity(
                pathLower = dl.link,
                packName = torrent.filename,
                filename = dl.filename,
                source = MediaSource.REALDEBRID,
                addedAt = addedDate,
                type = parsed.mediaType,
                title = parsed.title,
                showTitle = parsed.showTitle,
                releaseYear = parsed.year,
                seasonNumber = parsed.season,
                episodeNumber = parsed.episode,
                preferredMetadataLanguage = parsed.preferredMetadataLanguage,
                isAvailable = true
            )
        }

        // EXISTING rows that need a refresh -> re-parse, keeping existing values where parsing yields none
        val metadataRefresh = linksToRefresh.mapNotNull { item ->
            val torrent = item.first
            val dl = item.second
            // linksToRefresh only holds items whose row exists in currentDbUrls, so this null
            // branch is not reached from the loop above.
            val existing = currentDbUrls[dl.link] ?: return@mapNotNull null

            val parsed = FilenameParser.parse(
                filePath = dl.filename,
                packName = torrent.filename
            )

            existing.copy(
                packName = torrent.filename,
                filename = dl.filename,
                type = if (parsed.mediaType != MediaType.unknown) parsed.mediaType else (existing.type ?: MediaType.unknown),
                title = parsed.title ?: existing.title,
                showTitle = parsed.showTitle ?: existing.showTitle,
                releaseYear = parsed.year ?: existing.releaseYear,
                seasonNumber = parsed.season ?: existing.seasonNumber,
                episodeNumber = parsed.episode ?: existing.episodeNumber,
                isAvailable = true,
                preferredMetadataLanguage = parsed.preferredMetadataLanguage ?: existing.preferredMetadataLanguage,
            )
        }

        val allUpserts: List<MediaMetadataEntity> = metadataNew + metadataRefresh

        var totalAddedForUi = 0
        val updatedItems = mutableListOf<MediaMetadataEntity>()
        val queuedPaths = mutableListOf<String>()

        // Process in batches to keep notifications fresh
        allUpserts.chunked(20).forEach { batch ->
            // Upsert this batch.
            metadataDao.upsert(batch)
            updatedItems.addAll(batch)

            val pathsForScrapeQueue = batch.mapNotNull { item ->
                val needsScan = when (item.type) {
                    MediaType.movie -> item.tmdbId == null
                    MediaType.episode -> item.tmdbId == null || item.episodeTmdbId == null
                    else -> true
                }
                if (needsScan) item.pathLower else null
            }
            if (pathsForScrapeQueue.isNotEmpty()) {
                // Queue follow-up metadata enrichment (TMDB IDs).
                metadataScanManager.queueMetadataScan(pathsForScrapeQueue)
                queuedPaths.addAll(pathsForScrapeQueue)
            }

            val processedInBatch = batch.size
            Log.d(
                "RealdebridRepo",
                "Upserted batch of $processedInBatch items (new/reactivated/parse-refresh). Queued scans: ${pathsForScrapeQueue.size}."
            )

            totalAddedForUi += processedInBatch
            onProgress(totalAddedForUi)
        }

        if (totalAddedForUi > 0) {
            Log.d("RealdebridRepo", "Finished processing $totalAddedForUi new/reactivated Real-Debrid entries.")
            // The final total is sent again, so the last value reaches the callback twice.
            onProgress(totalAddedForUi) // keep UI in sync
        }

        return updatedItems
    }

    /**
     * Safely parses a date string from the Real-Debrid API into a long timestamp.
     * @return The timestamp in milliseconds, or null if parsing fails.
     */
    private fun parseDate(
        dateStr: String?,
        formatter: SimpleDateFormat
    ): Long? {
        // Null or blank input yields null, so callers choose their own fallback.
        if (dateStr.isNullOrBlank()) return null
        return try {
            formatter.parse(dateStr)?.time
        } catch (_: ParseException) {
            null // Return null instead of crashing or defaulting to 0.
        }
    }
}
