/*
 * Groups a media item, its optional metadata and its list of files, with an availability flag that
 * defaults to true.
 */
package com.welsaza.tv.data.db.models

import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaMetadataV2

data class NoMetadataItem(
    val item: MediaItem,
    val metadata: MediaMetadataV2?,
    val files: List<MediaFile>,
    val isAvailable: Boolean = true
)
