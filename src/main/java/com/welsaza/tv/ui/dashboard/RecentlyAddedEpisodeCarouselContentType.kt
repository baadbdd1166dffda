/*
 * Returns a null content type for every episode index; items[idx] still throws when idx is out of
 * range.
 */
package com.welsaza.tv.ui.dashboard

internal class RecentlyAddedEpisodeCarouselContentType(private val items: List<EpisodeCarouselItem>) :
    (Int) -> String? {
    override fun invoke(idx: Int): String? {
        items[idx]
        return null
    }
}
