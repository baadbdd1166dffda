/*
 * Handles each Google Drive file reported during a folder sync by passing it, with a non-null
 * size, to the manager's shared file processing, then recording its case-folded path and
 * publishing the new processed count.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.source.smb.LocalAssets
import java.util.Locale
import kotlinx.coroutines.flow.update

internal class GoogleDriveSyncFileHandler(
    private val manager: SyncManager,
    private val force: Boolean,
    private val folder: SyncedFolderV2,
    private val discoveredPathsLower: MutableSet<String>
) {
    suspend operator fun invoke(
        sourceId: String,
        path: String,
        filename: String,
        packName: String?,
        size: Long,
        modifiedMs: Long,
        sidecars: List<String>,
        assets: LocalAssets
    ) {
        manager.processDiscoveredFile(
            sourceId, path, filename, MediaSource.GOOGLE_DRIVE, size, modifiedMs, packName, sidecars, assets,
            force, folder.id
        )
        // The set belongs to the caller, and paths that differ only in letter case end up as one
        // entry.
        discoveredPathsLower.add(path.lowercase(Locale.ROOT))
        manager.processedCount++
        manager._syncProgress.update { it.copy(
            processedFileCount = manager.processedCount,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        ) }
    }
}
