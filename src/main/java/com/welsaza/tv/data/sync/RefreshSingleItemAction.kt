/*
 * Scans each given folder, in list order, for NFO files using the repository that matches the
 * source's type. Each scan gets the source id and passes its events straight to the onNfo
 * callback.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType

class RefreshSingleItemAction(
    private val itemDirs: List<String>,
    private val source: SourceInstance,
    private val syncManager: SyncManager,
    private val onNfo: suspend (NfoEvent) -> Unit
) {
    suspend operator fun invoke() {
        itemDirs.forEach { dir ->
            when (source.sourceType) {
                SourceType.SMB -> syncManager.smbRepo.scanFolderForNfos(dir, source.id, onNfo)
                SourceType.WEBDAV -> syncManager.webDavRepo.scanFolderForNfos(dir, source.id, onNfo)
                SourceType.DROPBOX -> syncManager.dropboxRepo.scanFolderForNfos(dir, source.id, onNfo)
                SourceType.GOOGLE_DRIVE -> syncManager.googleDriveRepo.scanFolderForNfos(dir, source.id, onNfo)
                SourceType.LOCAL -> syncManager.localStorageRepo.scanFolderForNfos(dir, source.id, onNfo)
                else -> {}
            }
        }
    }
}
