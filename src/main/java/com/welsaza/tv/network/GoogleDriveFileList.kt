/*
 * One page of file results; a null nextPageToken marks the last page.
 */
package com.welsaza.tv.network

data class GoogleDriveFileList(
    val nextPageToken: String? = null,
    val incompleteSearch: Boolean? = null,
    val files: List<GoogleDriveFile> = emptyList()
)
