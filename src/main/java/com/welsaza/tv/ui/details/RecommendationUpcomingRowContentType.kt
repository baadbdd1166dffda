package com.welsaza.tv.ui.details

/** Maps a list index to the content type of the item at that index. */
class RecommendationUpcomingRowContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Index must lie within items; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
