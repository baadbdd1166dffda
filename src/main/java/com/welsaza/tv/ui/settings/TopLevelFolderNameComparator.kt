/*
 * Sorts folders by lowercased name, so "Docs" and "docs" compare equal.
 */
package com.welsaza.tv.ui.settings

class TopLevelFolderNameComparator : Comparator<SmbFolder> {
    override fun compare(a: SmbFolder, b: SmbFolder): Int =
        a.name.lowercase().compareTo(b.name.lowercase())
}
