package com.welsaza.tv.source.realdebrid

import com.welsaza.tv.network.RealdebridTorrent
import kotlin.jvm.internal.Ref

/**
 * une page de torrents RealDebrid (100 par page). invoke prend le token.
 */
internal class FetchAllTorrentsBatch(
    private val repo: RealdebridRepo,
    private val page: Ref.IntRef,
) {
    /**
     * page.element is read per call; the caller's increments of the shared IntRef choose the page.
     */
    suspend operator fun invoke(token: String): List<RealdebridTorrent> =
        repo.api.getTorrents(token, page.element, 100)
}
