package com.welsaza.tv.source.realdebrid

import com.welsaza.tv.network.UnrestrictedLink

/**
 * débride le lien stable via unrestrictLink. invoke prend le token.
 */
internal class StreamingUrlResult(
    private val repo: RealdebridRepo,
    private val stableLink: String,
) {
    /**
     * each call unrestricts stableLink again; no result is kept between calls.
     */
    suspend operator fun invoke(token: String): UnrestrictedLink =
        repo.api.unrestrictLink(token, stableLink)
}
