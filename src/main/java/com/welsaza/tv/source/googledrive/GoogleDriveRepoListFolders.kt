/*
 * Lists the non-trashed subfolders of one parent, following page tokens until none is returned,
 * and returns them sorted by lowercased name.
 */
package com.welsaza.tv.source.googledrive

import com.welsaza.tv.network.GoogleDriveFile

internal suspend fun GoogleDriveRepo.listFoldersPages(parentId: String?, driveId: String?): List<GoogleDriveFile> {
    val allFolders = mutableListOf<GoogleDriveFile>()
    val qBase = when {
        // A non-blank parentId takes precedence; otherwise the driveId is used as the parent,
        // which lists that shared drive's top level.
        !parentId.isNullOrBlank() -> "'$parentId' in parents"
        driveId != null -> "'$driveId' in parents"
        else -> "'root' in parents"
    }
    val q = "$qBase and mimeType = 'application/vnd.google-apps.folder' and trashed = false"

    var pageToken: String? = null
    do {
        val response = api.listFiles(
            q = q,
            pageToken = pageToken,
            corpora = if (driveId != null) "drive" else null,
            driveId = driveId
        )
        allFolders += response.files
        pageToken = response.nextPageToken
    } while (pageToken != null)

    return allFolders.sortedBy { it.name.lowercase() }
}
