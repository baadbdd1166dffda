package com.welsaza.tv.ui.details

/**
 * Default content type for the recommendation rail items: none for every item.
 */
object RecommendationUpcomingRowDefaultKey : (Any?) -> Any? {
    /**
     * Every item, including null, gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
