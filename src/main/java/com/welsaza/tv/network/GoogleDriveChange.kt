/*
 * One entry from a page of changes; fields that are not requested stay null.
 */
package com.welsaza.tv.network

data class GoogleDriveChange(
    val fileId: String? = null,
    val removed: Boolean? = null,
    val time: String? = null,
    val file: GoogleDriveFile? = null
)
