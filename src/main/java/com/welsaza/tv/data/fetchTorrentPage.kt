/*
 * Requests one page of torrents, passing page and limit through unchanged.
 */
package com.welsaza.tv.data

suspend fun RealdebridRepo.fetchTorrentPage(apiKey: String, page: Int, limit: Int): List<RealdebridTorrent> =
    realdebridApi.getTorrents(
        "Bearer $apiKey",
        page,
        limit
    )
