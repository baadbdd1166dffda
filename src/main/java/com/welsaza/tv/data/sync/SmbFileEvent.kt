package com.welsaza.tv.data.sync

import com.welsaza.tv.source.smb.LocalAssets

/**
 * Snapshot of a single scanned SMB file with its sidecars and local assets.
 */
internal data class SmbFileEvent(
    val sourceId: String,
    val path: String,
    val filename: String,
    val packName: String?,
    val size: Long,
    val lastModified: Long,
    val sidecars: List<String>,
    val assets: LocalAssets,
)
