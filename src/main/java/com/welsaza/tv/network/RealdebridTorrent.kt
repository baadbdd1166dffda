package com.welsaza.tv.network

/**
 * status is "downloaded" once the torrent's files are ready to unrestrict.
 */
data class RealdebridTorrent(
    val id: String,
    val filename: String,
    val status: String
)
