/*
 * Gives every folder row a null content type, and an out-of-range index still throws.
 */
package com.welsaza.tv.ui.settings

internal class FolderListContentTypeLambda(
    private val items: List<SmbFolder>
) : Function1<Int, Any?> {
  public override operator fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
