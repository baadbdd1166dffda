/*
 * Gives every folder row a null content type after looking it up.
 */
package com.welsaza.tv.ui.settings

class WebDavFolderContentTypeLambda(
    private val items: List<WebDavFolder>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items.get(index)
        return null
    }
}
