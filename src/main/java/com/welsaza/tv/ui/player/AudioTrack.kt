/*
 * Holds one audio track's group and track index, language, label and selection state.
 */
package com.welsaza.tv.ui.player

data class AudioTrack(
    val groupIndex: Int,
    val trackIndex: Int,
    val language: String?,
    val label: String?,
    val isSelected: Boolean
)
