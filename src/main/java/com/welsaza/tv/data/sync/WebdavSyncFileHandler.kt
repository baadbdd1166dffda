package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.source.smb.LocalAssets
import java.util.Locale
import kotlinx.coroutines.flow.update

private class WebdavSyncFileHandler(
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
            rootPath, path, parentPath, MediaSource.WEBDAV, fileId, fileSize, fileName, subtitles, assets,
            force, folder.id
        )
        // Keys are lowercased with Locale.ROOT, so anything checking membership must apply the
        // same transform.
        discoveredPathsLower.add(path.lowercase(Locale.ROOT))
        // Incremented before the snapshot, so processedFiles includes this file. For example, the
        // third handled file publishes 3.
        manager.processedCount++
        manager._syncProgress.update { it.copy(
            processedFiles = manager.processedCount,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        ) }
    }
}
