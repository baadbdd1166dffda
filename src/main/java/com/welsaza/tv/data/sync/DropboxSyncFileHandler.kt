package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.source.smb.LocalAssets
import java.util.Locale
import kotlinx.coroutines.flow.update

private class DropboxSyncFileHandler(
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
        fileId: Long?,
        fileSize: Long,
        subtitles: List<String>,
        assets: LocalAssets
    ) {
        // Runs first, so a file that throws here is neither recorded as discovered nor counted.
        // The nullable fileId is passed through unchanged.
        manager.processDiscoveredFile(
            rootPath, path, parentPath, MediaSource.DROPBOX, fileId, fileSize, fileName, subtitles, assets,
            force, folder.id
        )
        // Locale.ROOT gives the same key on every device locale. Anything checking this set must
        // lowercase the same way.
        discoveredPathsLower.add(path.lowercase(Locale.ROOT))
        manager.processedCount++
        manager._syncProgress.update { it.copy(
            processedFiles = manager.processedCount,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        ) }
    }
}
