package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaMetadataV2

/**
 * Defaults describe an idle sync with nothing counted and no source. newItems carries the
 * accumulated items so they can be displayed incrementally while the sync runs.
 */
data class SyncProgress(
    val totalFileCount: Int = 0,
    val processedFileCount: Int = 0,
    val status: SyncStatus = SyncStatus.IDLE,
    val errorMessage: String? = null,
    
    // Detailed status info
    val currentAction: String? = null,      // e.g., "Extracting from episode.mkv"
    val currentSourceName: String? = null,  // e.g., "My Google Drive"  
    val currentSourceIndex: Int = 0,
    val totalSourceCount: Int = 0,
    val newItems: List<MediaMetadataV2> = emptyList() // Accumulated items for incremental display
) {
    enum class SyncStatus {
        IDLE,
        CHECKING_SOURCES,
        SCANNING_FILES,
        PROCESSING_FILES,
        EXTRACTING_TRACKS,
        FETCHING_METADATA,
        FETCHING_COLLECTIONS,
        COMPLETE,
        ERROR
    }
}
