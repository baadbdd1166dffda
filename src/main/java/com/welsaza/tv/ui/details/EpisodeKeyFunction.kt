/*
 * Adapts a key lambda that takes an index and a row into one that takes only the index.
 */
package com.welsaza.tv.ui.details

private class EpisodeKeyFunction(
    private val key: (Int, EpisodePickerRow.EpisodeRow) -> Any,
    private val items: List<EpisodePickerRow.EpisodeRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
