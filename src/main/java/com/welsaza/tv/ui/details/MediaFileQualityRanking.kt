package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaFile

/** Picks the file with the highest resolution class, then HDR type, then size; ties go to the lowest id. */
fun pickBestQualityFile(files: List<MediaFile>): MediaFile? {
    if (files.isEmpty()) return null
    // A missing resolution class maps to -1, ranking below every known class.
    val byResolution = compareBy<MediaFile> { it.resolutionClass?.ordinal ?: -1 }
    // Higher HDR type ordinal ranks higher; a missing HDR type ranks lowest.
    val hdrPreference = compareBy<MediaFile> { it.videoHdrType?.ordinal ?: -1 }
    // An unknown size counts as 0 bytes.
    val bySizeThenId = compareBy<MediaFile> { it.fileSizeBytes ?: 0L }
    // Descending by id inside a max search makes the lower id win, so equal files resolve to the
    // lowest id.
    val ranking = byResolution.then(hdrPreference).then(bySizeThenId).thenByDescending { it.id }
    return files.maxWithOrNull(ranking)
}

/**
 * Resolves the actively selected MediaFileInfo.
 * Prefers the explicitly selected file if it is available; otherwise uses the best quality
 * among the available files, or among all files when none is available.
 */
fun resolveActiveFile(
    files: List<MediaFileInfo>,
    preferredFileId: Long?
): MediaFileInfo? {
    if (files.isEmpty()) return null
    if (preferredFileId != null) {
        val preferred = files.firstOrNull { it.file.id == preferredFileId }
        if (preferred != null && preferred.file.isAvailable) {
            return preferred
        }
    }
    val available = files.filter { it.file.isAvailable }
    val pool = available.ifEmpty { files }
    val best = pickBestQualityFile(pool.map { it.file }) ?: return pool.firstOrNull()
    // best came from this pool, so a match always exists.
    return pool.first { it.file.id == best.id }
}
