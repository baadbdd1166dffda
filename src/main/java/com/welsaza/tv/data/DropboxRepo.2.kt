/*
 * Keeps local media records in step with Dropbox. It lists root folders, gets temporary links,
 * deletes files and syncs the chosen folders into media metadata rows. performSync reads the
 * synced folders and lists each one recursively, either from its saved cursor or from scratch,
 * page by page. Each page goes through processSyncResult, which marks deleted paths unavailable
 * and upserts changed video files in chunks, queuing them for a metadata scan. A folder's cursor
 * is saved only after its last page. Dropbox exceptions are mapped to DropboxRepoError variants,
 * with isSslTrustError walking the cause chain, and all network and database work runs on
 * Dispatchers.IO.
 */
package com.welsaza.tv.data

import android.content.SharedPreferences
import android.util.Log
import com.welsaza.tv.auth.DropboxAuthException
import com.welsaza.tv.auth.DropboxAuthManager
import com.welsaza.tv.data.db.MediaMetadataDao
import com.welsaza.tv.data.db.MediaMetadataEntity
import com.welsaza.tv.data.db.MediaSource
import com.welsaza.tv.data.db.MediaType
import com.welsaza.tv.data.db.SyncedFolderDao
import com.welsaza.tv.util.FilenameParser
import com.dropbox.core.DbxException
import com.dropbox.core.NetworkIOException
import com.dropbox.core.RateLimitException
import com.dropbox.core.RetryException
import com.dropbox.core.ServerException
import com.dropbox.core.v2.files.DeleteResult
import com.dropbox.core.v2.files.DeletedMetadata
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.GetTemporaryLinkErrorException
import com.dropbox.core.v2.files.ListFolderContinueErrorException
import com.dropbox.core.v2.files.ListFolderResult
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import javax.inject.Inject
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each public call fetches a fresh client from authManager rather than caching one, so auth
 * failures surface per call as DropboxAuthException.
 */
class DropboxRepo @Inject constructor(
    private val authManager: DropboxAuthManager,
    private val metadataDao: MediaMetadataDao,
    private val syncedFolderDao: SyncedFolderDao,
    private val metadataScanManager: MetadataScanManager,
    private val prefs: SharedPreferences
) {

    /**
     * Returns the link, or null on a Dropbox API error or any other exception; only auth failures
     * escape, rethrown as DropboxRepoError.AuthRequired so callers can prompt for sign-in.
     */
    @Suppress("DEPRECATION")
    suspend fun getTemporaryLink(path: String): String? = withContext(Dispatchers.IO) {
        try {
            val client = authManager.getClient()
            // Dropbox paths need a leading slash, so "Movies/a.mkv" becomes "/Movies/a.mkv" while
            // "/Movies/a.mkv" is kept as is.
            val formattedPath = if (path.startsWith("/")) path else "/$path"
            Log.d("DropboxRepo", "Requesting temporary link for Dropbox path: $formattedPath")

            val result = client.files().getTemporaryLink(formattedPath)
            Log.d("DropboxRepo", "Successfully obtained temporary link for $formattedPath")
            result.link
        } catch (e: DropboxAuthException) {
            throw DropboxRepoError.AuthRequired(e)
        } catch (e: GetTemporaryLinkErrorException) {
            Log.e("DropboxRepo", "Dropbox API error getting temporary link for '$path'", e)
            null
        } catch (e: Exception) {
            Log.e("DropboxRepo", "Unexpected error getting temp link for '$path': ${e.message}", e)
            null
        }
    }

    /**
     * Only folder entries are kept; files in the root are dropped. Listing is not recursive, and
     * paging continues with the returned cursor until hasMore is false, so the result spans every
     * page.
     */
    @Suppress("DEPRECATION")
    suspend fun listRootFolders(): List<FolderMetadata> = withContext(Dispatchers.IO) {
        try {
            val client = authManager.getClient()
            Log.d("DropboxRepo", "Requesting list of root folders from Dropbox.")

            val folders = mutableListOf<FolderMetadata>()
            
            var result = client.files().listFolder("") // Empty string for root
            folders.addAll(result.entries.filterIsInstance<FolderMetadata>())

            while (result.hasMore) {
                result = client.files().listFolderContinue(result.cursor)
                folders.addAll(result.entries.filterIsInstance<FolderMetadata>())
            }

            Log.d("DropboxRepo", "Found ${folders.size} total folders in the root directory.")
            folders
        } catch (e: DropboxAuthException) {
            throw DropboxRepoError.AuthRequired(e)
        } catch (e: NetworkIOException) {
            if (isSslTrustError(e)) {
                throw DropboxRepoError.SslConnectionIssue(e)
            } else {
                throw DropboxRepoError.Network(cause = e)
            }
        } catch (e: DbxException) {
            Log.e("DropboxRepo", "Error listing root folders from Dropbox.", e)
            if (isSslTrustError(e)) {
                throw DropboxRepoError.SslConnectionIssue(e)
            } else {
                // Other Dropbox errors that are not trust failures are rethrown raw, not wrapped
                // in DropboxRepoError.
                throw e
            }
        }
    }

    /**
     * Uses the same leading-slash normalisation as getTemporaryLink; any failure, including auth,
     * is logged with the caller's path and rethrown unchanged.
     */
    @Suppress("DEPRECATION")
    suspend fun deleteFile(path: String): DeleteResult = withContext(Dispatchers.IO) {
        try {
            val client = authManager.getClient()
            val formattedPath = if (path.startsWith("/")) path else "/$path"
            Log.i("DropboxRepo", "Deleting file from Dropbox: $formattedPath")
            client.files().deleteV2(formattedPath)
        } catch (e: Exception) {
            Log.e("DropboxRepo", "Failed to delete file from Dropbox: $path", e)
            throw e
        }
    }

    /**
     * Returns only the entities written in this run, across all folders: new or changed video
     * files, not unchanged ones or deletions. onProgress is called on this IO context.
     */
    suspend fun performSync(
        forceFullSync: Boolean,
        onProgress: suspend (SyncProgress) -> Unit
    ): List<MediaMetadataEntity> = withContext(Dispatchers.IO) {
        try {
            Log.i("DropboxRepo", "performSync started. forceFullSync = $forceFullSync")
            onProgress(SyncProgress(status = SyncProgress.SyncStatus.SCANNING_FILES))

            val client = authManager.getClient()
            val foldersToSync = syncedFolderDao.getAllOnce()

            // With no folders selected, the caller sees only SCANNING_FILES and never
            // PROCESSING_FILES.
            if (foldersToSync.isEmpty()) {
                Log.i("DropboxRepo", "No folders selected for syncing. Sync complete.")
                return@withContext emptyList()
            }

            onProgress(SyncProgress(status = SyncProgress.SyncStatus.PROCESSING_FILES))
            val allUpdatedMedia = mutableListOf<MediaMetadataEntity>()

            for (folder in foldersToSync) {
                val cursor = folder.cursor
                // Delta sync needs both a saved cursor and no forced refresh; a folder never
                // synced before (null cursor) always gets a full listing.
                val currentSyncType = if (cursor != null && !forceFullSync) "Delta" else "Full"
                var result: ListFolderResult
                if (cursor != null && !forceFullSync) {
                    Log.i("DropboxRepo", "Performing delta sync for folder: ${folder.path}")
                    result = try {
                        client.files().listFolderContinue(cursor)
                    } catch (e: ListFolderContinueErrorException) {
                        // Only a reset cursor is recovered here by listing the folder again; any
                        // other continue error, or a missing error value, goes to the outer
                        // mapping and aborts the whole sync.
                        if (e.errorValue == null || !e.errorValue.isReset) throw e
                        Log.w("DropboxRepo", "Saved cursor for ${folder.path} was reset. Listing folder again.")
                        // Recursive so nested season folders are included, and includeDeleted so
                        // removals arrive as DeletedMetadata for processSyncResult to mark
                        // unavailable.
                        client.files().listFolderBuilder(folder.path)
                            .withRecursive(true)
                            .withIncludeDeleted(true)
                            .start()
                    }
                } else {
                    Log.i("DropboxRepo", "Performing full sync for folder: ${folder.path}")
                    result = client.files().listFolderBuilder(folder.path)
                        .withRecursive(true)
                        .withIncludeDeleted(true)
                        .start()
                }

                // Each page is stored before the next is requested. If a later page fails, earlier
                // pages stay stored but the old cursor remains, so the next run replays from it;
                // upserts make that replay harmless.
                do {
                    val syncedFiles = processSyncResult(result)
                    allUpdatedMedia.addAll(syncedFiles)

                    if (result.hasMore) {
                        result = client.files().listFolderContinue(result.cursor)
                    } else {
                        // The final page's cursor is the one to resume from; saving it earlier
                        // would skip unprocessed pages on the next delta run.
                        syncedFolderDao.updateCursor(folder.path, result.cursor)
                        Log.i("DropboxRepo", "$currentSyncType sync for ${folder.path} complete. New cursor saved.")
                        break
                    }
                } while (true)
            }
            Log.i("DropboxRepo", "Sync finished for all folders.")
            allUpdatedMedia
        } catch (e: DropboxAuthException) {
            val mappedError = DropboxRepoError.AuthRequired(e)
            Log.e("DropboxRepo", "Authentication error during sync", mappedError.cause)
            throw mappedError
        } catch (e: RateLimitException) {
            // Backoff is truncated to whole seconds, so 2500 ms gives 2 and anything under 1000 ms
            // gives 0.
            val retrySeconds = (e.backoffMillis / 1000).toInt()
            val mappedError = DropboxRepoError.RateLimited(retrySeconds, e)
            Log.e("DropboxRepo", "Rate limit reached during sync", mappedError.cause)
            throw mappedError
        } catch (e: ServerException) {
            val mappedError = DropboxRepoError.Server(cause = e)
            Log.e("DropboxRepo", "Dropbox server error during sync", mappedError.cause)
            throw mappedError
        } catch (e: RetryException) {
            val mappedError = DropboxRepoError.Network("Temporary Dropbox issue. Please try again.", e)
            Log.e("DropboxRepo", "Retryable network error during sync", mappedError.cause)
            throw mappedError
        } catch (e: NetworkIOException) {
            val mappedError = if (isSslTrustError(e)) {
                DropboxRepoError.SslConnectionIssue(e)
            } else {
                DropboxRepoError.Network(cause = e)
            }
            Log.e("DropboxRepo", "Network error during sync", mappedError.cause)
            throw mappedError
        } catch (e: DbxException) {
            if (isSslTrustError(e)) {
                throw DropboxRepoError.SslConnectionIssue(e)
            }
            val mappedError = DropboxRepoError.Unknown(e)
            Log.e("DropboxRepo", "Generic Dropbox error during sync", mappedError.cause)
            throw mappedError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Covers failures outside the Dropbox SDK, such as DAO or callback errors, still
            // checking the cause chain for certificate problems first.
            if (isSslTrustError(e)) {
                throw DropboxRepoError.SslConnectionIssue(e)
            }
            val mappedError = DropboxRepoError.Unknown(e)
            Log.e("DropboxRepo", "An unexpected error occurred during sync", mappedError.cause)
            throw mappedError
        }
    }

    @Suppress("DEPRECATION")
    internal suspend fun processSyncResult(result: ListFolderResult): List<MediaMetadataEntity> {
        val deletedEntries = result.entries.filterIsInstance<DeletedMetadata>()
        if (deletedEntries.isNotEmpty()) {
            val deletedPaths = deletedEntries.mapNotNull { it.pathLower }
            if (deletedPaths.isNotEmpty()) {
                metadataDao.updateAvailability(deletedPaths, false)
                Log.d("DropboxRepo", "Marked ${deletedPaths.size} entries as unavailable.")
            }
        }
        // Only files with a known video extension reach the upsert; folders and other files are
        // ignored.
        val files = result.entries.filterIsInstance<FileMetadata>().filter { isVideo(it.name) }
        return processAndUpsertFiles(files)
    }

    private suspend fun processAndUpsertFiles(entries: List<FileMetadata>): List<MediaMetadataEntity> {
        if (entries.isEmpty()) return emptyList()

        val syncedEntities = mutableListOf<MediaMetadataEntity>()

        // Each chunk of 25 is upserted and queued before the next is built, so a failure midway
        // keeps the chunks already written.
        entries.chunked(25).forEach { chunk ->
            val entitiesToUpsert = mutableListOf<MediaMetadataEntity>()
            chunk.forEach { metadata ->
                val filename = metadata.name
                // Entries without a lowercase path cannot be keyed and are skipped.
                val path = metadata.pathLower ?: return@forEach
                // The server modified time is the change marker compared against the stored
                // createdAt to detect an edited or replaced file.
                val timestamp = metadata.serverModified.time
                val existing = metadataDao.getByPath(path)

                val parsed = FilenameParser.parse(filename)
                val safeTitle =
                    parsed.title.ifBlank { filename.substringBeforeLast('.') }
                // Matched against the lowercase path, so a file in "/tv shows/x/pilot.mkv" is
                // treated as an episode even without season or episode numbers in its name.
                val folderLooksSeries =
                    path.contains("/tv shows/", ignoreCase = true) ||
                        path.contains("/series/", ignoreCase = true) ||
                        path.contains("/seasons/", ignoreCase = true)
                val mediaType =
                    if (parsed.season != null || parsed.episode != null || folderLooksSeries) {
                        MediaType.episode
                    } else {
                        MediaType.movie
                    }

                // Unchanged files whose stored metadata is already complete are skipped.
                val hasExistingMetadata = existing != null &&
                    existing.createdAt == timestamp &&
                    existing.isAvailable &&
                    existing.type != null &&
                    existing.type != MediaType.unknown &&
                    !existing.title.isNullOrBlank() &&
                    (mediaType != MediaType.episode || (existing.seasonNumber != null && existing.episodeNumber != null)) &&
                    (!existing.preferredMetadataLanguage.isNullOrBlank() || parsed.preferredMetadataLanguage.isNullOrBlank())

                // Skipped files are neither returned nor queued for another metadata scan.
                if (hasExistingMetadata) return@forEach

                // A language parsed from the current filename wins over the stored one; otherwise
                // the stored value is kept.
                val preferredMetadataLanguage =
                    parsed.preferredMetadataLanguage ?: existing?.preferredMetadataLanguage

                // Title and type are recomputed from the filename, but stored values win over
                // parsed ones for show title, year, season and episode, so earlier enrichment is
                // not overwritten. Play state and favourites carry over, and isAvailable is set
                // true so a file that reappears is restored.
                val entity = MediaMetadataEntity(
                    pathLower = path,
                    fileName = filename,
                    source = MediaSource.DROPBOX,
                    // createdAt holds the server_modified timestamp.
                    createdAt = timestamp,
                    type = mediaType,
                    tmdbId = existing?.tmdbId,
                    episodeTmdbId = existing?.episodeTmdbId,
                    title = safeTitle,
                    showTitle = existing?.showTitle ?: parsed.showTitle,
                    releaseYear = existing?.releaseYear ?: parsed.year,
                    episodeAirDate = existing?.episodeAirDate,
                    seasonNumber = existing?.seasonNumber ?: parsed.season,
                    episodeNumber = existing?.episodeNumber ?: parsed.episode,
                    overview = existing?.overview,
                    showOverview = existing?.showOverview,
                    numberOfSeasons = existing?.numberOfSeasons,
                    numberOfEpisodes = existing?.numberOfEpisodes,
                    voteAverage = existing?.voteAverage,
                    certification = existing?.certification,
                    genres = existing?.genres,
                    runtimeMinutes = existing?.runtimeMinutes,
                    posterUrl = existing?.posterUrl,
                    backdropUrl = existing?.backdropUrl,
                    logoUrl = existing?.logoUrl,
                    showPosterUrl = existing?.showPosterUrl,
                    showBackdropUrl = existing?.showBackdropUrl,
                    lastTmdbFetchAttempt = existing?.lastTmdbFetchAttempt ?: System.currentTimeMillis(),
                    durationMs = existing?.durationMs,
                    lastPlayedMillis = existing?.lastPlayedMillis,
                    resumePositionMs = existing?.resumePositionMs,
                    playCount = existing?.playCount ?: 0,
                    isFavourite = existing?.isFavourite ?: false,
                    preferredMetadataLanguage = preferredMetadataLanguage,
                    usedMetadataLanguage = existing?.usedMetadataLanguage,
                    isAvailable = true
                )

                entitiesToUpsert.add(entity)
                syncedEntities.add(entity)
            }

            // Only paths actually written are queued for a metadata scan, once per chunk after its
            // upsert.
            if (entitiesToUpsert.isNotEmpty()) {
                metadataDao.upsert(entitiesToUpsert)
                val pathsToQueue = entitiesToUpsert.map { it.pathLower }
                metadataScanManager.queueMetadataScan(pathsToQueue)
                Log.d("DropboxRepo", "Upserted and queued ${entitiesToUpsert.size} entities for metadata scan.")
            }
        }
        return syncedEntities
    }

    /**
     * Matches the suffix case-insensitively, so "CLIP.MP4" passes; any extension not listed, such
     * as ".m4v", is treated as not video.
     */
    private fun isVideo(filename: String): Boolean {
        return filename.endsWith(".mkv", true) 
            || filename.endsWith(".mp4", true) 
            || filename.endsWith(".avi", true) 
            || filename.endsWith(".mov", true) 
            || filename.endsWith(".wmv", true) 
            || filename.endsWith(".flv", true) 
            || filename.endsWith(".webm", true)
    }

    /**
     * Walks the whole cause chain and matches either certificate or handshake exception types, or
     * messages naming them, since the SDK may wrap the TLS failure several levels deep. A null
     * input returns false.
     */
    private fun isSslTrustError(throwable: Throwable?): Boolean {
        var cause: Throwable? = throwable
        while (cause != null) {
            val msg = cause.message.orEmpty()
            if (cause is CertPathValidatorException ||
                cause is SSLHandshakeException ||
                cause is CertificateException ||
                msg.contains("CertPathValidatorException", ignoreCase = true) ||
                msg.contains("Trust anchor", ignoreCase = true) ||
                msg.contains("handshake alert", ignoreCase = true)
            ) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    /**
     * Removes only Dropbox-sourced metadata and every synced folder with its cursor, so a later
     * performSync returns an empty list until folders are chosen again.
     */
    suspend fun deleteAllDropboxData() {
        withContext(Dispatchers.IO) {
            metadataDao.deleteBySource(MediaSource.DROPBOX)
            syncedFolderDao.deleteAll()
        }
    }

    /**
     * Which rows count as inside folderPath is decided by the DAO query; this only runs it on the
     * IO dispatcher.
     */
    suspend fun deleteMediaFromFolderPath(folderPath: String) {
        withContext(Dispatchers.IO) {
            Log.d("DropboxRepo", "Deleting all media items from the database that are in folder: $folderPath")
            metadataDao.deleteByFolderPath(folderPath)
        }
    }
}
