/*
 * Builds a lazy-list key for an index by passing the index and its folder to key.
 */
package com.welsaza.tv.ui.folders

class DropboxFolderBrowserItemKey(
    val key: Function2<Int, DropboxFolder, Any?>,
    val items: List<DropboxFolder>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        this.key.invoke(index, this.items[index])
}
