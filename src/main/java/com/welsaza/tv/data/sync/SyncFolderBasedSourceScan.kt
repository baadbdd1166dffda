package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref
import java.util.concurrent.CancellationException

/**
 * Scans one synced folder using the repository that matches the source type. Every discovered path
 * goes into discoveredPathsLower lowercased. scanWasComplete is only ever cleared here, never set
 * back to true, and scanIsIncremental is written only for Dropbox.
 */
internal suspend fun SyncManager.syncFolderBasedSourceScan(source: SourceInstance, folder: SyncedFolderV2, onNfo: suspend (NfoEvent) -> Unit, force: Boolean, discoveredPathsLower: MutableSet<String>, scanWasComplete: Ref.BooleanRef, scanIsIncremental: Ref.BooleanRef) {
        when (source.sourceType) {
            SourceType.SMB -> {
                // Files are gathered into a fresh list per attempt and only processed and counted once an
                // attempt completes, so a failed attempt never leaves partial processedCount increments.
                // A failed attempt is retried once after resetting the JCIFS context; the whole scan
                // restarts into a fresh buffer rather than recovering mid-stream.
                val scanStart = System.currentTimeMillis()
                val maxAttempts = 2
                var lastError: Exception? = null
                var collected = mutableListOf<SmbFileEvent>()
                var attempt = 0
                while (attempt < maxAttempts) {
                    collected = mutableListOf()
                    try {
                        smbRepo.scanSingleFolder(
                            folder = folder,
                            sourceId = source.id,
                            onFile = { id, path, name, packName, size, modified, sidecars, assets ->
                                bufferFolderEvent(collected, id, path, name, packName, size, modified, sidecars, assets)
                            },
                            onNfo = onNfo,
                        )
                        lastError = null
                        break
                    } catch (e: Exception) {
                        // A timeout counts as a failed attempt and is retried. Any other
                        // cancellation propagates immediately so the coroutine can stop.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        lastError = e
                        attempt++
                        if (attempt >= maxAttempts) break
                        Log.w("SyncManager", "SMB folder scan failed (attempt $attempt/$maxAttempts) for ${folder.path}: ${e.message} — resetting JCIFS context and retrying")
                        smbRepo.resetBaseContext()
                        // Pauses 1.5 s after the context reset before the second attempt starts.
                        kotlinx.coroutines.delay(1500L)
                    }
                }
                // Non-null here only when every attempt failed. The last attempt's exception is
                // rethrown and nothing collected is processed.
                if (lastError != null) throw lastError
                for (file in collected) {
                    processDiscoveredFile(file.sourceId, file.path, file.filename, MediaSource.SMB, file.size, file.lastModified, file.packName, file.sidecars, file.assets, force, folder.id)
                    // Stored lowercased so later matching against these paths ignores case.
                    discoveredPathsLower.add(file.path.lowercase())
                    processedCount++
                    _syncProgress.update { it.copy(processedFileCount = processedCount, status = SyncProgress.SyncStatus.PROCESSING_FILES) }
                }
                val scanDuration = System.currentTimeMillis() - scanStart
                // attempts is 1 when the first try succeeded and 2 after one retry. A final
                // failure throws before reaching this line.
                Log.i("WELSAZA_SMB", "smb-folder-done path=${folder.path.takeLast(60)} files=${collected.size} durationMs=$scanDuration attempts=${attempt + 1}")
            }
            SourceType.WEBDAV -> {
                val complete = webDavRepo.scanSingleFolder(
                    folder = folder,
                    sourceId = source.id,
                    onFile = WebdavSyncFileHandler(this, force, folder, discoveredPathsLower)::invoke,
                    onNfo = onNfo,
                )
                if (!complete) {
                    Log.w("SyncManager", "WebDAV scan for ${folder.path} was partial (some subdirectories unreachable) — ghost-file reconciliation will be skipped this cycle")
                    // Per the log above, clearing the flag makes the caller skip ghost-file
                    // reconciliation for this cycle.
                    scanWasComplete.element = false
                }
            }
            SourceType.DROPBOX -> {
                // Dropbox's return value is the only one stored as scanIsIncremental.
                scanIsIncremental.element = dropboxRepo.scanSingleFolder(
                    folder = folder,
                    sourceId = source.id,
                    forceFullScan = force,
                    onFile = DropboxSyncFileHandler(this, force, folder, discoveredPathsLower)::invoke,
                    onNfo = onNfo,
                )
            }
            SourceType.LOCAL -> {
                localStorageRepo.scanSingleFolder(
                    folder = folder,
                    sourceId = source.id,
                    onFile = LocalSyncFileHandler(this, force, folder, discoveredPathsLower)::invoke,
                    onNfo = onNfo,
                )
            }
            SourceType.PREMIUMIZE -> {
                // No onNfo is passed, so this source never reports NFO events.
                premiumizeRepo.scanSingleFolder(
                    folder = folder,
                    sourceId = source.id,
                    onFile = PremiumizeSyncFileHandler(this, force, folder, discoveredPathsLower)::invoke,
                )
            }
            SourceType.GOOGLE_DRIVE -> {
                val complete = googleDriveRepo.scanSingleFolder(
                    folder = folder,
                    sourceId = source.id,
                    onFile = GoogleDriveSyncFileHandler(this, force, folder, discoveredPathsLower)::invoke,
                    onNfo = onNfo,
                )
                // As with WebDAV, a partial Drive scan clears scanWasComplete.
                if (!complete) scanWasComplete.element = false
            }
            else -> {} // Other source types are not scanned here
        }
}
