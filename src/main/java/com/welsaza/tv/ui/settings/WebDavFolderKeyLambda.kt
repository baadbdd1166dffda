package com.welsaza.tv.ui.settings

class WebDavFolderKeyLambda(
    private val key: Function2<Int, WebDavFolder, Any>,
    private val items: List<WebDavFolder>
) : Function1<Int, Any> {
    /**
     * Each key is derived from the folder at index, so row state follows the folder when the list
     * changes.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(index, items.get(index))
    }
}
