/*
 * Folder entry with a mutable selection flag and a descendant-selected marker.
 */
package com.welsaza.tv.ui.settings

data class SmbFolder(val name: String, val path: String, var isSelected: Boolean = false, val hasSelectedDescendant: Boolean = false)
