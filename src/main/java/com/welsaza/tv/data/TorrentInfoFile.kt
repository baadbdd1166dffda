/*
 * Describes one file inside a torrent, with its size in bytes.
 */
package com.welsaza.tv.data

data class TorrentInfoFile(
    val id: Int,
    val path: String,
    val bytes: Long,
    val selected: Int
)
