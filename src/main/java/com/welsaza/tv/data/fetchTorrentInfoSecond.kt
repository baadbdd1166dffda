/*
 * Makes the same torrent-details request as fetchTorrentInfoFirst, with an identical key prefix.
 */
package com.welsaza.tv.data

suspend fun RealdebridRepo.fetchTorrentInfoSecond(
    apiKey: String,
    torrent: RealdebridTorrent
): RealdebridTorrentInfo {
    return realdebridApi.getTorrentInfo(
        "Bearer $apiKey",
        torrent.id
    )
}
