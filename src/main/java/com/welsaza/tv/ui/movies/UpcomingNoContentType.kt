/*
 * A content-type function that returns null for every item it receives.
 */
package com.welsaza.tv.ui.movies

private object UpcomingNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
