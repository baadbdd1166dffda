/*
 * Feeds one file from a local folder sync into the manager's common processing, tagged as a local
 * source, then marks its path as discovered and raises the processed count that the progress flow
 * reports.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.source.smb.LocalAssets
import java.util.Locale
import kotlinx.coroutines.flow.update

internal class LocalSyncFileHandler(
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
            sourceId, path, filename, MediaSource.LOCAL, size, modifiedMs, packName, sidecars, assets,
            force, folder.id
        )
        discoveredPathsLower.add(path.lowercase(Locale.ROOT))
        // A count of 4 becomes 5 before the progress copy reads it, so the published
        // processedFileCount is 5, and any fields not named in copy keep their values.
        manager.processedCount++
        manager._syncProgress.update { it.copy(
            processedFileCount = manager.processedCount,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        ) }
    }
}
