/*
 * Maps a list index to the content type the selector gives `items[index]`.
 */
package com.welsaza.tv.ui.settings

internal class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
