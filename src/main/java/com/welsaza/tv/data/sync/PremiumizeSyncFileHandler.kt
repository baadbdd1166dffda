package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.source.smb.LocalAssets
import java.util.Locale
import kotlinx.coroutines.flow.update

private class PremiumizeSyncFileHandler(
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
        // If this throws, the path is not added and the count stays unchanged, so progress counts
        // only completed files.
        manager.processDiscoveredFile(
            rootPath, path, parentPath, MediaSource.PREMIUMIZE, fileId, fileSize, fileName, subtitles, assets,
            force, folder.id
        )
        // Lowercased with Locale.ROOT, so the same path always yields the same key regardless of
        // device locale.
        discoveredPathsLower.add(path.lowercase(Locale.ROOT))
        manager.processedCount++
        manager._syncProgress.update { it.copy(
            processedFiles = manager.processedCount,
            status = SyncProgress.SyncStatus.PROCESSING_FILES
        ) }
    }
}
