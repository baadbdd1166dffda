/*
 * Gives every episode row the same null content type; out-of-range indexes still throw.
 */
package com.welsaza.tv.ui.details

private class EpisodeContentTypeFunction(
    private val items: List<EpisodePickerRow.EpisodeRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
