/*
 * Holds a folder's name and path, plus whether it or any folder below it is selected.
 */
package com.welsaza.tv.ui.settings

data class WebDavFolder(
    val name: String,
    val path: String,
    val isSelected: Boolean = false,
    val hasSelectedDescendant: Boolean = false,
)
