package com.welsaza.tv.data

/**
 * Lightweight cloud folder row.
 * Does not persist to Room.
 */
data class CloudFile(
    val id: String,
    val name: String,
    val pathLower: String,
    val size: Long,
    val createdAt: Long?,
    val type: String,
    val durationMs: Long?,
    val lastPlayedMillis: Long?,
)
