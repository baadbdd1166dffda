package com.welsaza.tv.ui.details

// Maps a list index to the key of the item at that index.
class SubtitlesTabBodyKeyLambda(
    val key: (Any?) -> Any?,
    val items: List<*>,
) : (Int) -> Any? {

    /**
     * An index outside items throws IndexOutOfBoundsException before key is called.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
