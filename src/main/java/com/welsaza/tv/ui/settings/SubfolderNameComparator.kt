/*
 * Orders folders by name ignoring case, so "apple" precedes "Banana".
 */
package com.welsaza.tv.ui.settings

class SubfolderNameComparator : Comparator<SmbFolder> {
    override fun compare(a: SmbFolder, b: SmbFolder): Int =
        a.name.lowercase().compareTo(b.name.lowercase())
}
