/*
 * Maps a list index to the key the selector gives `items[index]`.
 */
package com.welsaza.tv.ui.settings

internal class ItemKeyLookup(private val key: (Any) -> Any?, private val items: List<Any>) :
    (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
