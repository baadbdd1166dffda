/*
 * Turns a per-mapping content-type function into a lookup by list index.
 */
package com.welsaza.tv.ui.details

private class ContentTypeLambda(
    private val contentType: (BulkReclassifyMapping) -> Any?,
    private val items: List<BulkReclassifyMapping>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
