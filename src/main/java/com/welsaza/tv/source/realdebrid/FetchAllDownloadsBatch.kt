package com.welsaza.tv.source.realdebrid

import com.welsaza.tv.network.RealdebridDownload
import kotlin.jvm.internal.Ref

/**
 * une page de téléchargements RealDebrid (100 par page). invoke prend le token.
 */
internal class FetchAllDownloadsBatch(
    private val repo: RealdebridRepo,
    private val page: Ref.IntRef,
) {
    /**
     * reads page.element at call time, so bumping the shared IntRef picks the next page.
     */
    suspend operator fun invoke(token: String): List<RealdebridDownload> =
        repo.api.getDownloads(token, page.element, 100)
}
