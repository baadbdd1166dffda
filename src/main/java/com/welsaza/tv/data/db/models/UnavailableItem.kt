/*
 * Holds a media item with optional metadata of its own and of its parent, its files, and an
 * optional unavailableSince value.
 */
package com.welsaza.tv.data.db.models

import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaMetadataV2

data class UnavailableItem(
    val item: MediaItem,
    val metadata: MediaMetadataV2?,
    val parentMetadata: MediaMetadataV2?,
    val files: List<MediaFile>,
    val unavailableSince: Long?
)
