/*
 * Immutable snapshot of a sync run: processed and total file counts, the current stage, an
 * optional error and new metadata items, defaulting to idle and empty.
 */
package com.welsaza.tv.data

import com.welsaza.tv.data.db.MediaMetadataEntity

data class SyncProgress(
    val totalFileCount: Int = 0,
    val processedFileCount: Int = 0,
    val status: SyncStatus = SyncStatus.IDLE,
    val errorMessage: String? = null,
    val newItems: List<MediaMetadataEntity> = emptyList()
) {
    enum class SyncStatus {
        IDLE,
        SCANNING_FILES,
        PROCESSING_FILES,
        FETCHING_METADATA,
        FETCHING_COLLECTIONS,
        COMPLETE,
        ERROR
    }
}
