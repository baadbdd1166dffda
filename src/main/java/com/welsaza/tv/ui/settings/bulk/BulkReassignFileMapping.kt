/*
 * Pairs one media file with the season and episode it resolved to.
 */
package com.welsaza.tv.ui.settings.bulk

import com.welsaza.tv.data.db.entities.MediaFile

data class BulkReassignFileMapping(
    val file: MediaFile,
    val season: Int,
    val episode: Int
)
