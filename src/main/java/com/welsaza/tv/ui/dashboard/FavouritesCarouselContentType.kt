/*
 * Returns a null content type for every index; reading items[idx] first makes an out-of-range
 * index throw.
 */
package com.welsaza.tv.ui.dashboard

import com.welsaza.tv.data.db.models.LogicalMediaItem

internal class FavouritesCarouselContentType(private val items: List<LogicalMediaItem>) :
    (Int) -> String? {
    override fun invoke(idx: Int): String? {
        items[idx]
        return null
    }
}
