/*
 * Processes one Dropbox file found during a folder sync: the manager handles it under this
 * folder's id and force flag, then its lowercased path joins the caller's discovered set and the
 * shared count and progress advance.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.source.smb.LocalAssets
import java.util.Locale
import kotlinx.coroutines.flow.update

internal class DropboxSyncFileHandler(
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
        size: Long?,
        modifiedMs: Long,
        sidecars: List<String>,
        assets: LocalAssets
    ) {
        // Runs first, so a file that throws here is neither recorded as discovered nor counted.
        // The nullable size is passed through unchanged.
        manager.processDiscoveredFile(
            sourceId, path, filename, MediaSource.DROPBOX, size, modifiedMs, packName, sidecars, assets,
            force, folder.id
        )
        // Lowercasing with Locale.ROOT gives the same key under any device locale, so "TV/Ep1.MKV"
        // is stored as "tv/ep1.mkv".
        discoveredPathsLower.add(path.lowercase(Locale.ROOT))
        // Incremented on every call, even when the path was already in the set.
        manager.processedCount++
        manager._syncProgress.update { it.copy(
            processedFileCount = manager.processedCount,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        ) }
    }
}
