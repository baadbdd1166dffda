/*
 * Routes one Premiumize file found while syncing a folder through the manager's shared processing,
 * then records its path in lowercase and updates the file count and status seen by progress
 * observers.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.source.smb.LocalAssets
import java.util.Locale
import kotlinx.coroutines.flow.update

internal class PremiumizeSyncFileHandler(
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
            sourceId, path, filename, MediaSource.PREMIUMIZE, size, modifiedMs, packName, sidecars, assets,
            force, folder.id
        )
        // Locale.ROOT is used so that the same path gives the same lowercase key whatever the
        // device's language settings.
        discoveredPathsLower.add(path.lowercase(Locale.ROOT))
        manager.processedCount++
        manager._syncProgress.update { it.copy(
            processedFileCount = manager.processedCount,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        ) }
    }
}
