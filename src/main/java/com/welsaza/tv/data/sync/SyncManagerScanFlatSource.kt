/*
 * Routes a flat source scan to the repository for its source type and passes each file it reports
 * to processDiscoveredFile, tagged with the matching MediaSource and the force flag. After each
 * file, the shared processedCount is raised and the progress flow is updated to PROCESSING_FILES.
 * Any other source type does nothing.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import kotlinx.coroutines.flow.update

internal suspend fun SyncManager.scanFlatSourceWithScope(source: SourceInstance, force: Boolean) {
    when (source.sourceType) {
        SourceType.REALDEBRID -> realdebridRepo.scanSource(source) { name, path, id, title, size, modified, tags ->
            processDiscoveredFile(name, path, id, 
                MediaSource.REALDEBRID, size, modified, title, tags, force = force)
            // The count rises only after processDiscoveredFile returns, so the published
            // processedFileCount covers files already handed off; for example, three callbacks
            // raise it by three.
            processedCount++
            _syncProgress.update { it.copy(processedFileCount = processedCount, status = SyncProgress.SyncStatus.PROCESSING_FILES) }
        }
        SourceType.TORBOX -> torboxRepo.scanSource(source) { name, path, id, title, size, modified, tags ->
            processDiscoveredFile(name, path, id, 
                MediaSource.TORBOX, size, modified, title, tags, force = force)
            processedCount++
            _syncProgress.update { it.copy(processedFileCount = processedCount, status = SyncProgress.SyncStatus.PROCESSING_FILES) }
        }
        SourceType.ALLDEBRID -> alldebridRepo.scanSource(source) { name, path, id, title, size, modified, tags ->
            processDiscoveredFile(name, path, id, 
                MediaSource.ALLDEBRID, size, modified, title, tags, force = force)
            processedCount++
            _syncProgress.update { it.copy(processedFileCount = processedCount, status = SyncProgress.SyncStatus.PROCESSING_FILES) }
        }
        SourceType.PREMIUMIZE -> {
            // The Premiumize callback has no tags parameter, so processDiscoveredFile is called
            // without tags.
            premiumizeRepo.scanSource(source) { name, path, id, title, size, modified ->
                processDiscoveredFile(name, path, id, 
                    MediaSource.PREMIUMIZE, size, modified, title, force = force)
                processedCount++
                _syncProgress.update { it.copy(processedFileCount = processedCount, status = SyncProgress.SyncStatus.PROCESSING_FILES) }
            }
        }
        else -> {}
    }
}
