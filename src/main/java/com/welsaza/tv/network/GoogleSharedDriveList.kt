package com.welsaza.tv.network

/**
 * A null nextPageToken marks the last page.
 */
data class GoogleSharedDriveList(
    val nextPageToken: String? = null,
    val drives: List<GoogleSharedDrive> = emptyList()
)
