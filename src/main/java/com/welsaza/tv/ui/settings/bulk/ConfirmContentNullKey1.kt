/*
 * Key function that ignores its argument and always returns null.
 */
package com.welsaza.tv.ui.settings.bulk

object ConfirmContentNullKey1 : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
