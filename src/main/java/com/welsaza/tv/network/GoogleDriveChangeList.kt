/*
 * One page of changes; nextPageToken continues the paging and newStartPageToken ends it.
 */
package com.welsaza.tv.network

data class GoogleDriveChangeList(
    val nextPageToken: String? = null,
    val newStartPageToken: String? = null,
    val changes: List<GoogleDriveChange> = emptyList()
)
