/*
 * Bundles a media item with optional metadata, optional parent metadata and optional user state,
 * plus an availability flag that defaults to true.
 */
package com.welsaza.tv.data.db.models

import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaUserState

data class LogicalMediaItem(
    val item: MediaItem,
    val metadata: MediaMetadataV2?,
    val userState: MediaUserState?,
    val parentMetadata: MediaMetadataV2? = null,
    val isAvailable: Boolean = true
)
