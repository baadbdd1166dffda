/*
 * Maps a list position to the key that the supplied function derives from that position and its
 * folder.
 */
package com.welsaza.tv.ui.settings

internal class FolderListKeyLambda(
    private val key: (Int, SmbFolder) -> Any,
    private val items: List<SmbFolder>
) : Function1<Int, Any> {
  public override operator fun invoke(index: Int): Any = key(index, items[index])
}
