/*
 * Takes each file a WebDAV folder sync reports and hands it to the manager as a WebDAV item for
 * this folder, honouring the force flag, then adds it to the discovered set and advances the
 * shared progress.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.source.smb.LocalAssets
import java.util.Locale
import kotlinx.coroutines.flow.update

internal class WebdavSyncFileHandler(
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
            sourceId, path, filename, MediaSource.WEBDAV, size, modifiedMs, packName, sidecars, assets,
            force, folder.id
        )
        discoveredPathsLower.add(path.lowercase(Locale.ROOT))
        // The counter lives on the manager, so the published value includes increments made
        // elsewhere on that manager, and update swaps in the new progress state atomically.
        manager.processedCount++
        manager._syncProgress.update { it.copy(
            processedFileCount = manager.processedCount,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        ) }
    }
}
