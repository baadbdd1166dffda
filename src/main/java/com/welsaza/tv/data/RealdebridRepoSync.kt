/*
 * Turns the user's Real-Debrid torrent list into stored media metadata. It reads the API key,
 * pages through all torrents, drops repeated ids, and expands each downloaded torrent into one
 * download per file. Single-link torrents may need a file lookup to get a usable name, and
 * multi-link torrents pair their selected files with their links. Only video files are passed to
 * reconcileAndUpsert, and progress is reported first as scanning and then as processing with a
 * running count.
 */
package com.welsaza.tv.data

import android.util.Log
import com.welsaza.tv.data.db.MediaMetadataEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

/**
 * Runs on the IO dispatcher and returns whatever reconcileAndUpsert stores, or an empty list when
 * there is no API key.
 */
internal suspend fun RealdebridRepo.performSync(
    onProgress: suspend (SyncProgress) -> Unit
): List<MediaMetadataEntity> = withContext(Dispatchers.IO) {
    Log.i("RealdebridRepo", "Sync started.")
    onProgress(
        SyncProgress(
            status = SyncProgress.SyncStatus.SCANNING_FILES
        )
    )

    // Only the first emitted key is read; a null or blank key ends the sync with an empty list,
    // after only the scanning progress was sent.
    val apiKey = userPreferencesRepository.getRealDebridApiKey.firstOrNull()
    if (apiKey.isNullOrBlank()) {
        Log.w("RealdebridRepo", "Real-Debrid API key not found. Sync aborted.")
        return@withContext emptyList()
    }

    val allTorrents = mutableListOf<RealdebridTorrent>()
    try {
        // Page through the torrent list until an empty or short page is returned.
        var page = 1
        val limit = 100
        // With a limit of 100 and 250 torrents, pages 1 and 2 are full and page 3 returns 50, so
        // paging stops; with exactly 200, page 3 comes back empty and hits the first break.
        while (true) {
            val result = safeApiCall { fetchTorrentPage(apiKey, page, limit) }
            if (result.isSuccess) {
                val torrents = result.getOrNull()
                if (torrents.isNullOrEmpty()) {
                    break
                }
                allTorrents.addAll(torrents)
                if (torrents.size < limit) {
                    break
                }
                page++
            } else {
                // A failed page aborts the whole sync: it is logged below and rethrown, so nothing
                // is upserted.
                throw result.exceptionOrNull() ?: Exception("Unknown API error while fetching torrents")
            }
        }
    } catch (e: Exception) {
        Log.e("RealdebridRepo", "API call to get torrents failed.", e)
        throw e
    }

    val ids = HashSet<String>()
    // HashSet.add returns false for an id already seen, so the first occurrence of each torrent is
    // kept and later repeats are dropped.
    val uniqueTorrents = allTorrents.filter { ids.add(it.id) }
    Log.i("RealdebridRepo", "Fetched ${allTorrents.size} total torrents, found ${uniqueTorrents.size} unique torrents.")

    val allDownloadsToProcess = mutableListOf<Pair<RealdebridTorrent, RealdebridDownload>>()
    uniqueTorrents.forEach { torrent ->
        if (torrent.status != "downloaded") {
            Log.d("RealdebridRepo", "Skipping torrent '${torrent.filename}' with status: ${torrent.status}")
            return@forEach
        }

        // A null link list is treated as empty and falls through to the no-links branch.
        val links = torrent.links.orEmpty()

        when {
            links.size == 1 -> {
                Log.i("RealdebridRepo", "Processing single-link torrent: ${torrent.filename}")
                // A non-video torrent name is resolved to the best selected file inside it.
                val fileName = if (!isVideoFile(torrent.filename)) {
                    val fileDetailsResult = safeApiCall {
                        fetchTorrentInfo(apiKey, torrent)
                    }
                    if (fileDetailsResult.isSuccess) {
                        val files = fileDetailsResult.getOrNull()?.files
                        val selectedFileName = files?.let { fileDetailsList ->
                            pickBestSelectedFilePath(fileDetailsList)
                        }
                        if (!selectedFileName.isNullOrBlank()) {
                            Log.i("RealdebridRepo", "Single-link torrent '${torrent.filename}' resolved to file: $selectedFileName")
                            selectedFileName
                        } else {
                            Log.w("RealdebridRepo", "Single-link torrent '${torrent.filename}' has no selected files to resolve.")
                            torrent.filename
                        }
                    } else {
                        Log.e("RealdebridRepo", "Failed to fetch torrent info for single-link '${torrent.filename}'", fileDetailsResult.exceptionOrNull())
                        torrent.filename
                    }
                } else {
                    torrent.filename
                }
                // A single-link download reuses the torrent id unchanged, so it stays one entry
                // per torrent.
                allDownloadsToProcess.add(
                    torrent to RealdebridDownload(
                        id = torrent.id, filename = fileName, added = torrent.added,
                        link = links.first(), host = ""
                    )
                )
            }

            links.size > 1 -> {
                Log.i("RealdebridRepo", "Identified multi-link torrent: '${torrent.filename}'. Fetching details...")
                val fileDetailsResult = safeApiCall {
                    fetchTorrentInfo(apiKey, torrent)
                }

                if (fileDetailsResult.isSuccess) {
                    val allFileDetails = fileDetailsResult.getOrNull()
                    if (allFileDetails != null) {
                        // Only files with selected equal to 1 have links, which is why they are
                        // counted against the link list.
                        val selectedFiles = allFileDetails.files.filter { it.selected == 1 }
                        val allLinks = allFileDetails.links
                        // Selected files and links are paired by position.
                        if (selectedFiles.size == allLinks.size) {
                            Log.i("RealdebridRepo", "Found ${selectedFiles.size} selected files for '${torrent.filename}'.")
                            selectedFiles.forEachIndexed { index, fileDetail ->
                                val download = RealdebridDownload(
                                    id = "${torrent.id}-${fileDetail.id}", filename = fileDetail.path,
                                    added = torrent.added, link = allLinks[index], host = ""
                                )
                                allDownloadsToProcess.add(torrent to download)
                            }
                        } else {
                            Log.w("RealdebridRepo", "Mismatch for '${torrent.filename}': ${selectedFiles.size} selected files vs ${allLinks.size} links. Skipping.")
                        }
                    } else {
                        Log.e("RealdebridRepo", "Failed to get torrent info for '${torrent.filename}', response was null.")
                    }
                } else {
                    Log.e("RealdebridRepo", "API call to get info for '${torrent.filename}' failed.", fileDetailsResult.exceptionOrNull())
                }
            }

            else -> {
                Log.d("RealdebridRepo", "No links found for downloaded torrent: ${torrent.filename}")
            }
        }
    }

    Log.i("RealdebridRepo", "Found ${allDownloadsToProcess.size} downloadable files from torrents.")
    // The check uses the resolved file path, not the torrent name, so a non-video torrent name
    // that resolved to a video file is kept.
    val videoFilesToProcess = allDownloadsToProcess.filter { isVideoFile(it.second.filename) }
    Log.i("RealdebridRepo", "Found ${videoFilesToProcess.size} video files.")
    onProgress(
        SyncProgress(
            videoFilesToProcess.size,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        )
    )

    try {
        // Each processed count from reconcileAndUpsert is reported against the fixed total of
        // video files. Any failure is logged and rethrown to the caller.
        val storedItems = reconcileAndUpsert(
            videoFilesToProcess
        ) { processedCount ->
            onProgress(
                SyncProgress(
                    videoFilesToProcess.size,
                    processedCount,
                    SyncProgress.SyncStatus.PROCESSING_FILES
                )
            )
        }
        Log.i("RealdebridRepo", "Sync finished successfully.")
        storedItems
    } catch (e: Exception) {
        Log.e("RealdebridRepo", "An unexpected error occurred during file processing", e)
        throw e
    }
}
