/*
 * Gives every mapping a null content type, whatever the mapping holds.
 */
package com.welsaza.tv.ui.details

private object NullContentTypeLambda : (BulkReclassifyMapping) -> Any? {
    override fun invoke(item: BulkReclassifyMapping): Any? = null
}
