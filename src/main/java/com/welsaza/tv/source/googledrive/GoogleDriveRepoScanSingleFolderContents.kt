package com.welsaza.tv.source.googledrive

import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.sync.NfoEvent
import com.welsaza.tv.source.smb.LocalAssets

/**
 * Per-folder scan entry point. Walks the single folder tree identified by [folder] and reports
 * what it finds through [onFileDiscovered] / [onNfoDiscovered].
 *
 * Routes by the stored path:
 *  - "sharedwithme:" → scanAllSharedWithMe
 *  - "alldrives:"    → scanAllSharedDrives
 *  - any other path  → walk via parseStoredFolderPath for driveId
 */
suspend fun GoogleDriveRepo.scanSingleFolderContents(
    folder: SyncedFolderV2,
    sourceId: String,
    onFileDiscovered: suspend (
        sourceId: String, path: String, filename: String,
        packName: String?, sizeBytes: Long, modifiedMs: Long,
        sidecars: List<String>, localAssets: LocalAssets,
    ) -> Unit,
    onNfoDiscovered: suspend (NfoEvent) -> Unit,
): Boolean {
    // Exact string match: only these two literal paths start the aggregate scans, and any other
    // value, even a near variant, is parsed as a stored folder path.
    return when (folder.path) {
        "sharedwithme:" -> scanAllSharedWithMe(sourceId, onFileDiscovered, onNfoDiscovered)
        "alldrives:" -> scanAllSharedDrives(sourceId, onFileDiscovered, onNfoDiscovered)
        else -> {
            val parsed = parseStoredFolderPath(folder.path)
            // With no parsed folder id the walk starts at "root", and a blank display name is
            // passed as null.
            walkFolderTree(
                rootFolderId = parsed.folderId ?: "root",
                driveIdContext = parsed.driveId,
                folderDisplayName = folder.displayName?.takeIf { it.isNotBlank() },
                sourceId = sourceId,
                onFileDiscovered = onFileDiscovered,
                onNfoDiscovered = onNfoDiscovered,
            )
        }
    }
}
