package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.source.smb.LocalAssets
import java.util.Locale
import kotlinx.coroutines.flow.update

/**
 * Each call handles one discovered file and records it under MediaSource.LOCAL for the given
 * folder.
 */
private class LocalSyncFileHandler(
    private val manager: SyncManager,
    private val force: Boolean,
    private val folder: SyncedFolderV2,
    private val discoveredPathsLower: MutableSet<String>
) {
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
            rootPath, path, parentPath, MediaSource.LOCAL, fileId, fileSize, fileName, subtitles, assets,
            force, folder.id
        )
        // Added only after processDiscoveredFile returns. Locale.ROOT avoids locale-specific case
        // rules such as the Turkish dotted i.
        discoveredPathsLower.add(path.lowercase(Locale.ROOT))
        manager.processedCount++
        manager._syncProgress.update { it.copy(
            processedFiles = manager.processedCount,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        ) }
    }
}
