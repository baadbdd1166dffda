package com.welsaza.tv.source.local

/**
 * A volume the app can read media from.
 */
data class LocalDrive(
    val path: String,
    val name: String,
    val isInternal: Boolean = false,
)
