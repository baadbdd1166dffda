/*
 * Gives every mapping a null key, whatever the mapping holds.
 */
package com.welsaza.tv.ui.details

private object NullKeyLambda : (BulkReclassifyMapping) -> Any? {
    override fun invoke(item: BulkReclassifyMapping): Any? = null
}
