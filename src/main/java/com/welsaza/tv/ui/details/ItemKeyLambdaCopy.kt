/*
 * Same index-based key lookup as ItemKeyLambda, reading the mapping at index.
 */
package com.welsaza.tv.ui.details

private class ItemKeyLambdaCopy(
    private val key: (BulkReclassifyMapping) -> Any?,
    private val items: List<BulkReclassifyMapping>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
