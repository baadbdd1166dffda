/*
 * File metadata in which only id, name and mimeType are required; size is held as text, not as a
 * number.
 */
package com.welsaza.tv.network

data class GoogleDriveFile(
    val id: String,
    val name: String,
    val mimeType: String,
    val size: String? = null,
    val modifiedTime: String? = null,
    val parents: List<String>? = null,
    val md5Checksum: String? = null,
    val trashed: Boolean? = null,
    val driveId: String? = null
)
