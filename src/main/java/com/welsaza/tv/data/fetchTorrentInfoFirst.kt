/*
 * Requests details for one torrent by its id, prefixing the key with "Bearer".
 */
package com.welsaza.tv.data

suspend fun RealdebridRepo.fetchTorrentInfoFirst(
    apiKey: String,
    torrent: RealdebridTorrent
): RealdebridTorrentInfo {
    return realdebridApi.getTorrentInfo(
        "Bearer $apiKey",
        torrent.id
    )
}
