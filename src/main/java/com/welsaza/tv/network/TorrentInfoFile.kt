/*
 * One torrent file entry: its id, path, byte count, and an integer selection flag.
 */
package com.welsaza.tv.network

data class TorrentInfoFile(
    val id: Int,
    val path: String,
    val bytes: Long,
    val selected: Int,
)
