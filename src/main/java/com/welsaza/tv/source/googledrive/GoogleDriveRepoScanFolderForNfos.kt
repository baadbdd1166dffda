/*
 * Splits a directory path into a folder id and an optional shared drive id, then lists that
 * folder's children. Each non-folder file that NfoResolver accepts as an NFO goes to the callback
 * as a Found event, with a path from encodeFilePath and a fingerprint from its MD5 checksum. Any
 * exception is logged and swallowed, so events already sent stand and the rest are skipped.
 */
package com.welsaza.tv.source.googledrive

import android.util.Log
import com.welsaza.tv.data.sync.NfoEvent
import com.welsaza.tv.data.sync.NfoResolver

internal suspend fun GoogleDriveRepo.scanFolderForNfosIn(
    directoryPath: String,
    onNfoDiscovered: suspend (NfoEvent) -> Unit,
    sourceId: String
) {
    val folderId: String
    val driveId: String?
    // Shared drive paths are "drive:<driveId>" or "drive:<driveId>:<folderId>".
    if (directoryPath.startsWith("drive:")) {
        val remaining = directoryPath.removePrefix("drive:")
        val idx = remaining.indexOf(':')
        // With no second colon, the drive id also serves as the folder id: "drive:abc" gives "abc"
        // for both.
        if (idx < 0) {
            driveId = remaining
            folderId = remaining
        } else {
            driveId = remaining.substring(0, idx)
            folderId = remaining.substring(idx + 1)
        }
    } else {
        driveId = null
        // A blank path means the My Drive root.
        folderId = directoryPath.ifBlank { "root" }
    }
    try {
        val response = listFolderChildren(folderId, driveId)
        for (file in response.files) {
            if (file.mimeType == "application/vnd.google-apps.folder") continue
            if (!NfoResolver.isNfo(file.name)) continue
            val fingerprint = NfoResolver.googleDriveFingerprint(file.md5Checksum.orEmpty())
            val filePath = encodeFilePath(folderId, file.id, driveId)
            onNfoDiscovered(
                NfoEvent.Found(
                    sourceInstanceId = sourceId,
                    path = filePath,
                    pathLower = filePath.lowercase(),
                    filename = file.name,
                    fingerprint = fingerprint
                )
            )
        }
    } catch (e: Exception) {
        Log.w("GoogleDriveRepo", "scanFolderForNfos failed for $folderId driveId=$driveId: ${e.message}")
    }
}
