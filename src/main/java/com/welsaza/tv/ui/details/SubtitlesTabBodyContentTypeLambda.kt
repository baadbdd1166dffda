package com.welsaza.tv.ui.details

// Maps a list index to the content type of the item at that index.
class SubtitlesTabBodyContentTypeLambda(
    val contentType: (Any?) -> Any?,
    val items: List<*>,
) : (Int) -> Any? {

    /**
     * An index outside items throws IndexOutOfBoundsException before contentType is called.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
