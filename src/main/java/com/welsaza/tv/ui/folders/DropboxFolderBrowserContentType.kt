/*
 * Gives every index of the folder list a null content type.
 */
package com.welsaza.tv.ui.folders

class DropboxFolderBrowserContentType(
    val items: List<DropboxFolder>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        this.items[index]
        return null
    }
}
