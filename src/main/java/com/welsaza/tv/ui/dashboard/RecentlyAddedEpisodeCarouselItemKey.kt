/*
 * Turns an index-and-episode key function into a lookup by index alone over items.
 */
package com.welsaza.tv.ui.dashboard

internal class RecentlyAddedEpisodeCarouselItemKey(
    private val key: (Int, EpisodeCarouselItem) -> Any,
    private val items: List<EpisodeCarouselItem>,
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(idx, items[idx])
}
