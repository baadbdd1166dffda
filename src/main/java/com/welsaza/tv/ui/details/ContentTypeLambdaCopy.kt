/*
 * Same index-based content-type lookup as ContentTypeLambda; an index outside items throws.
 */
package com.welsaza.tv.ui.details

private class ContentTypeLambdaCopy(
    private val contentType: (BulkReclassifyMapping) -> Any?,
    private val items: List<BulkReclassifyMapping>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
