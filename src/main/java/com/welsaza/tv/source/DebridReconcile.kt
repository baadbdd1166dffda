package com.welsaza.tv.source

import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.entities.markUnavailable

/**
 * Reconciles `discoveredPathsLower` against the debrid source's existing file paths under
 * [sourceId], comparing each persisted file's `pathLower` with the discovered set.
 *
 * - [keepUnavailable] = `false`: files no longer present are deleted outright via
 *   [MediaFileDao.deleteFiles].
 * - [keepUnavailable] = `true`: files no longer present are flagged unavailable via
 *   [markUnavailable] and updated instead.
 */
suspend fun reconcileDebridSourceFiles(
    mediaFileDao: MediaFileDao,
    sourceId: String,
    discoveredPathsLower: Set<String>,
    keepUnavailable: Boolean,
): DebridReconcileResult {
    val existing = mediaFileDao.getFilesBySourceInstanceId(sourceId)
    // Exact string match against pathLower, so discovered paths must be lowercased the same way.
    // An empty set counts every file of the source as missing.
    val missing = existing.filter { it.pathLower !in discoveredPathsLower }
    // Nothing missing means no DAO write runs.
    if (missing.isEmpty()) return DebridReconcileResult(markedUnavailable = 0, deleted = 0)

    return if (keepUnavailable) {
        missing.forEach { file ->
            mediaFileDao.update(file.markUnavailable())
        }
        DebridReconcileResult(markedUnavailable = missing.size, deleted = 0)
    } else {
        mediaFileDao.deleteFiles(missing)
        DebridReconcileResult(markedUnavailable = 0, deleted = missing.size)
    }
}
