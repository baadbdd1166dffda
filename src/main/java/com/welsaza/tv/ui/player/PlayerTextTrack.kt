/*
 * Immutable value that describes one text track and whether it is selected.
 */
package com.welsaza.tv.ui.player

data class PlayerTextTrack(
    val id: String?,
    val language: String?,
    val label: String?,
    val groupIndex: Int,
    val trackIndex: Int,
    val isSelected: Boolean
)
