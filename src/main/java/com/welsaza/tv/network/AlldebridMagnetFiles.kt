/*
 * Pairs a magnet id, typed String unlike AlldebridMagnet, with its file tree.
 */
package com.welsaza.tv.network

data class AlldebridMagnetFiles(
    val id: String,
    val files: List<AlldebridFileNode>? = null
)
