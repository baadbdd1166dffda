/*
 * Holds the Drive user and storage quota, each null when missing.
 */
package com.welsaza.tv.network

data class GoogleDriveAbout(
    val user: GoogleDriveUser? = null,
    val storageQuota: GoogleDriveStorageQuota? = null
)
