package com.welsaza.tv.network

/**
 * links holds one hoster link per selected file, in the order of the selected files. added is
 * an ISO 8601 date.
 */
data class RealdebridTorrentInfo(
    val added: String?,
    val files: List<TorrentInfoFile>,
    val links: List<String>
)
