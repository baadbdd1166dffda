package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.source.smb.LocalAssets
import java.util.Locale
import kotlinx.coroutines.flow.update

private class GoogleDriveSyncFileHandler(
    private val manager: SyncManager,
    private val force: Boolean,
    private val folder: SyncedFolderV2,
    private val discoveredPathsLower: MutableSet<String>
) {
    /**
     * One call per file. The file id arrives here as a non-null Long.
     */
    suspend operator fun invoke(
        rootPath: String,
        path: String,
        parentPath: String,
        fileName: String,
        fileId: Long,
        fileSize: Long,
        subtitles: List<String>,
        assets: LocalAssets
    ) {
        manager.processDiscoveredFile(
            rootPath, path, parentPath, MediaSource.GOOGLE_DRIVE, fileId, fileSize, fileName, subtitles, assets,
            force, folder.id
        )
        // Lowercased with Locale.ROOT, so paths differing only in letter case collapse to one
        // entry.
        discoveredPathsLower.add(path.lowercase(Locale.ROOT))
        // The counter lives on the manager, so every handler sharing it adds to one total shown in
        // progress.
        manager.processedCount++
        manager._syncProgress.update { it.copy(
            processedFiles = manager.processedCount,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        ) }
    }
}
