package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.util.NfoParser
import java.util.Collections
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

@Singleton
class SyncManager @Inject constructor(
    private val sourceInstanceDao: SourceInstanceDao,
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val tmdbRepository: TmdbRepository,
) {

    /** Per-file NFO processing using the resolution chain. */
    private suspend fun processNfoForFile(
        source: SourceInstance,
        file: MediaFile,
        nfosByFolder: Map<String, List<NfoResolver.NfoFile>>,
        force: Boolean,
        scanIsIncremental: Boolean,
    ) {
        val item = mediaItemDao.getById(file.mediaItemId) ?: return
        val neededKind = when (item.type) {
            MediaItemType.MOVIE   -> NfoParser.NfoKind.MOVIE
            MediaItemType.EPISODE -> NfoParser.NfoKind.EPISODE
            else -> return
        }
        val folder = file.pathLower.substringBeforeLast('/')
        val nfosHere = nfosByFolder[folder] ?: emptyList()
        // "Film.2020.mkv" gives "Film.2020"; a name without a dot is used whole.
        val filenameWithoutExt = file.filename.substringBeforeLast('.')
        val nfo = NfoResolver.resolveForVideo(filenameWithoutExt, nfosHere, neededKind)

        if (nfo != null) {
            val meta = mediaMetadataV2Dao.getById(file.mediaItemId)
            // NFO bytes are fetched only when forced or when the stored fingerprint differs, and a
            // missing metadata row always counts as different.
            if (force || meta?.nfoSourceFingerprint != nfo.file.fingerprint) {
                val bytes = fetchSidecarBytes(source, nfo.file.path)
                if (bytes != null) {
                    val parsed = NfoParser.parse(bytes)
                    if (parsed.isEmpty()) {
                        // Unparseable NFO: remember its fingerprint so it is not retried until it changes.
                        Log.w("SyncManager", "NFO parse failed for ${nfo.file.path}; stamping fingerprint")
                        NfoApplier.stampFingerprint(file.mediaItemId, nfo.file.fingerprint, mediaMetadataV2Dao)
                    } else {
                        // Only the first parsed entry is applied.
                        parsed.firstOrNull()?.let { NfoApplier.apply(it, file.mediaItemId, nfo.file.fingerprint, mediaMetadataV2Dao) }
                    }
                }
                else {
                    Log.w("SyncManager", "Could not fetch NFO bytes from ${nfo.file.path}; stamping fingerprint and skipping")
                    // Stamping on a failed fetch means the same NFO is not retried until its
                    // fingerprint changes or a forced refresh runs.
                    NfoApplier.stampFingerprint(file.mediaItemId, nfo.file.fingerprint, mediaMetadataV2Dao)
                }
            }
            return
        }

        // An incremental scan does not treat a missing NFO as removed; only a full scan clears
        // previously applied NFO data.
        if (scanIsIncremental) return

        // The NFO that was previously applied is gone: drop its data and refetch.
        val meta = mediaMetadataV2Dao.getById(file.mediaItemId)
        // A null fingerprint means no NFO was ever applied, so there is nothing to clear.
        if (meta?.nfoSourceFingerprint != null) {
            clearNfoAndRefetch(file.mediaItemId)
        }
    }

    /**
     * Re-ingests NFO sidecars for a specific media item and re-fetches its metadata from TMDB.
     */
    suspend fun refreshSingleItem(mediaItemId: Long): Unit = withContext(Dispatchers.IO) {
        try {
            val files = mediaFileDao.getFilesByItemId(mediaItemId)
            // The source is taken from the first file only.
            val file = files.firstOrNull() ?: return@withContext

            val source = sourceInstanceDao.getSourceById(file.sourceInstanceId) ?: return@withContext
            if (source.sourceType == SourceType.SMB || source.sourceType == SourceType.WEBDAV || source.sourceType == SourceType.DROPBOX || source.sourceType == SourceType.GOOGLE_DRIVE || source.sourceType == SourceType.LOCAL) {
                // A file directly under "/" yields an empty folder and is left out of the scan.
                val folders = files.mapNotNull { f -> f.path.substringBeforeLast('/').takeIf { it.isNotEmpty() } }.distinct()
                val foundNfos = Collections.synchronizedList(mutableListOf<NfoEvent.Found>())
                val onNfo: suspend (NfoEvent) -> Unit = { event ->
                    if (event is NfoEvent.Found) foundNfos.add(event)
                }
                // 600_000 ms is 10 minutes. Expiry throws a CancellationException subclass, which
                // the outer catch rethrows, so the TMDB fetch is skipped too.
                withTimeout(600_000L) {
                    scanFolders(folders, source, this@SyncManager, onNfo)
                }
                // The key is built the same way as in processNfoForFile, from pathLower before the
                // last '/', so "/Movies/A/film.nfo" groups under "/movies/a".
                val nfosByFolder = foundNfos.groupBy { it.pathLower.substringBeforeLast('/') }
                    .mapValues { (_, list) -> list.map { NfoResolver.NfoFile(it.filename, it.fingerprint, it.path, it.pathLower) } }
                try {
                    files.forEach { f -> processNfoForFile(source, f, nfosByFolder, force = true, scanIsIncremental = false) }
                } catch (e: Exception) {
                    // Cancellation must propagate; this catch only keeps NFO errors from blocking
                    // the TMDB fetch.
                    if (e is CancellationException) throw e
                    Log.w("SyncManager", "NFO ingestion failed for item $mediaItemId: ${e.message}", e)
                    // TMDB enrichment still proceeds.
                }
            }

            tmdbRepository.getOrFetchMetadata(mediaItemId, forceRefresh = true, isManualRefresh = true)
            
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("SyncManager", "refreshSingleItem failed for $mediaItemId: ${e.message}", e)
        }
    }

}

data class SyncResult(val totalFiles: Int, val enrichedItems: Int)
data class FetchedTextFile(val path: String, val bytes: ByteArray)
data class ExistenceCheck(val existing: Set<String>, val available: Boolean)
