/*
 * Turns a per-mapping key function into a lookup by list index.
 */
package com.welsaza.tv.ui.details

private class ItemKeyLambda(
    private val key: (BulkReclassifyMapping) -> Any?,
    private val items: List<BulkReclassifyMapping>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
