package com.welsaza.tv.ui.folders

/**
 * Папка Dropbox с отметками выбора. [pathLower] — путь [path] в нижнем регистре.
 */
data class DropboxFolder(
    val name: String,
    val path: String,
    val pathLower: String,
    val isSelected: Boolean = false,
    val hasSelectedDescendant: Boolean = false
)
