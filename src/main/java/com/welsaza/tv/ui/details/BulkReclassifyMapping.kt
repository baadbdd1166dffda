package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaFile

/** A single file-to-episode mapping within a bulk re-classification. */
data class BulkReclassifyMapping(
    val file: MediaFile,
    val episodeNumber: Int?,
)
