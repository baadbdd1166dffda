package com.welsaza.tv.source.local

/**
 * A folder row in the local browser. `isSelected` = explicitly in the source's
 * folder set; `hasSelectedDescendant` = some selected folder lies beneath it.
 */
data class LocalFolder(
    val path: String,
    val name: String,
    val isSelected: Boolean,
    val hasSelectedDescendant: Boolean = false,
)
