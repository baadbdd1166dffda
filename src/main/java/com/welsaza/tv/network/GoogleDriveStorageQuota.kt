package com.welsaza.tv.network

/**
 * Byte counts arrive as strings; limit is absent for unlimited storage.
 */
data class GoogleDriveStorageQuota(
    val limit: String? = null,
    val usage: String? = null
)
