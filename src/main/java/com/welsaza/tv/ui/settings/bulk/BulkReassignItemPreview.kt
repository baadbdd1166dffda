/*
 * Per-item reassign preview holding resolved file mappings plus files with no match; hasAnyMapping
 * is recomputed on every read.
 */
package com.welsaza.tv.ui.settings.bulk

import com.welsaza.tv.data.db.entities.MediaFile

data class BulkReassignItemPreview(
    val itemId: Long,
    val itemTitle: String,
    val mappings: List<BulkReassignFileMapping>,
    val unmatchedFiles: List<MediaFile>
) {
    val hasAnyMapping: Boolean get() = mappings.isNotEmpty()
}
