/*
 * Collects folder-based scan events into a caller-owned list for later processing and reports
 * scanning progress.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.source.smb.LocalAssets
import kotlinx.coroutines.flow.update

internal suspend fun SyncManager.bufferFolderEvent(
    buffered: MutableList<SmbFileEvent>,
    name: String,
    path: String,
    id: String,
    title: String?,
    size: Long,
    modified: Long,
    tags: List<String>,
    assets: LocalAssets
) {
    buffered.add(SmbFileEvent(name, path, id, title, size, modified, tags, assets))
    // The reported count includes buffered files that are not yet processed; for example,
    // processedCount 10 with 3 buffered shows 13. The current source name is copied over
    // unchanged.
    _syncProgress.update { progress ->
        progress.copy(
            processedFileCount = processedCount + buffered.size,
            status = SyncProgress.SyncStatus.SCANNING_FILES,
            currentSourceName = progress.currentSourceName
        )
    }
}
