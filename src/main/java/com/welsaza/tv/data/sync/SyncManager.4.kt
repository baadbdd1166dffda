package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.repository.MediaSourceRepository
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.first

@Singleton
class SyncManager @Inject constructor(
    private val mediaSourceRepository: MediaSourceRepository,
    private val mediaFileDao: MediaFileDao,
    private val syncedFolderV2Dao: SyncedFolderV2Dao,
    private val sourceInstanceDao: SourceInstanceDao,
) {

    private suspend fun syncFolderBasedSource(source: SourceInstance, force: Boolean) {
        try {
            val folders = mediaSourceRepository.getFoldersForSource(source.id).first()
            var anyFolderFailed = false

            for (folder in folders) {
                // This lets cancellation be noticed between folders.
                yield()
                // Collect all file paths discovered during this folder's scan.
                // After the scan we reconcile: any DB file whose path is NOT in this set
                // is gone from the source and must be deleted from the DB.
                val discoveredFilePaths = ConcurrentHashMap.newKeySet<String>()
                // These are thread-safe collections, so reports from the scan are not lost if they
                // arrive concurrently.
                val discoveredNfoEvents = Collections.synchronizedList(ArrayList<NfoEvent.Found>())
                val discoveredNfoRemovedPaths = Collections.synchronizedList(ArrayList<String>())

                // Gathers NFO events reported by the scan for ingestion after it finishes.
                val onNfo: suspend (NfoEvent) -> Unit = { event ->
                    when (event) {
                        is NfoEvent.Found -> discoveredNfoEvents.add(event)
                        is NfoEvent.Removed -> discoveredNfoRemovedPaths.add(event.path)
                        else -> Unit
                    }
                }
                // Starts true, so reconciliation is skipped only when the scan clears this flag.
                val scanComplete = Ref.BooleanRef().also { it.element = true }
                val scanIsIncremental = Ref.BooleanRef()

                try {
                    Log.d("SyncManager", "Scanning folder: ${folder.path}")
                    // 10 * 60 * 1000 = 600,000 ms, which is ten minutes per folder.
                    withTimeout(10 * 60 * 1000L) {
                        scanFolder(source, folder, onNfo, force, discoveredFilePaths, scanComplete, scanIsIncremental)
                    }
                    

                    if (scanComplete.element) {
                        // Full successful scan — reconcile and mark healthy.
                        reconcileFolderFiles(source.sourceType, folder.id, discoveredFilePaths)
                        syncedFolderV2Dao.updateConnectionStatus(folder.id, ConnectionStatus.HEALTHY, System.currentTimeMillis())
                        syncedFolderV2Dao.updateLastSuccessfulSyncAt(folder.id, System.currentTimeMillis())
                    } else {
                        // Partial scan — some subdirectories could not be read.
                        // Do NOT reconcile: files under unreadable dirs were not discovered, and
                        // deleting them would destroy library content.
                        syncedFolderV2Dao.updateConnectionStatus(
                            folder.id, ConnectionStatus.FAILED, System.currentTimeMillis(),
                            "Partial scan — some subdirectories could not be read. Library content was preserved.")
                    }

                    // Kept in its own try so an NFO failure never marks a scanned folder as
                    // failed. It also runs after a partial scan.
                    try {
                        ingestNfosForFolder(
                            source,
                            folder.id,
                            discoveredNfoEvents.toList(),
                            discoveredNfoRemovedPaths.toList(),
                            force,
                            scanIsIncremental = scanIsIncremental.element,
                        )
                    } catch (e: Exception) {
                        // Cancellation must propagate rather than be logged as an NFO failure.
                        if (e is kotlinx.coroutines.CancellationException) throw e
                        Log.w("SyncManager", "NFO ingestion failed for folder ${folder.path}: ${e.message}", e)
                    }
                } catch (e: Exception) {
                    // A timeout is also a CancellationException, so only a real cancellation is
                    // rethrown. A timeout is recorded as a failure of this folder and the loop
                    // moves on to the next one.
                    if (e is kotlinx.coroutines.CancellationException && e !is TimeoutCancellationException) throw e
                    val reason = if (e is TimeoutCancellationException) "Scan timed out (>10 min)" else e.message
                    Log.e("SyncManager", "Failed to scan folder: ${folder.path} — $reason", e)
                    syncedFolderV2Dao.updateConnectionStatus(folder.id, ConnectionStatus.FAILED, System.currentTimeMillis(), reason)
                    // Files are marked unavailable, not deleted, so they come back once a later
                    // scan succeeds.
                    mediaFileDao.setAvailabilityByFolder(folder.id, false, System.currentTimeMillis())
                    anyFolderFailed = true
                }
            }

            // The source becomes healthy only if every folder succeeded, and an empty folder list
            // counts as success. When a folder fails, the source status is left unchanged.
            if (!anyFolderFailed) {
                sourceInstanceDao.updateConnectionStatus(source.id, ConnectionStatus.HEALTHY, System.currentTimeMillis())
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.e("SyncManager", "Sync source failed for ${source.id}", e)
            sourceInstanceDao.updateConnectionStatus(source.id, ConnectionStatus.FAILED, System.currentTimeMillis(), e.message)
            // This is reached when the whole source fails, for example while loading its folders,
            // so every file of the source is marked unavailable.
            mediaFileDao.markUnavailableBySource(source.id, System.currentTimeMillis())
        }
    }

}
