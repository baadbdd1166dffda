package com.welsaza.tv.ui.folders

/**
 * A single selectable folder row.
 */
data class PremiumizeFolderRow(
    val id: String,
    val name: String,
    val isSelected: Boolean = false,
    val hasSelectedDescendant: Boolean = false,
)
