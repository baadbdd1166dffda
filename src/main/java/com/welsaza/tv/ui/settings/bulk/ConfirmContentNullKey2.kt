/*
 * Key function that ignores its argument and always returns null.
 */
package com.welsaza.tv.ui.settings.bulk

object ConfirmContentNullKey2 : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
