/*
 * Holds one media file's ID, URL and optional title, plus a force flag that defaults to false.
 */
package com.welsaza.tv.data.model

data class TrackExtractionRequest(
    val mediaFileId: Long,
    val mediaUrl: String,
    val videoTitle: String?,
    val force: Boolean = false
)
