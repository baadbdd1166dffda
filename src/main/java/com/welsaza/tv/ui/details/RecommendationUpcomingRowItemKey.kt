package com.welsaza.tv.ui.details

/** Maps a list index to the key of the item at that index. */
class RecommendationUpcomingRowItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Index must be within items, otherwise List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
