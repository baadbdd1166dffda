/*
 * Span lookup that ignores its item and always returns null.
 */
package com.welsaza.tv.ui.seasons

object ItemsNoSpan : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
