/*
 * Pairs a text track's format with its group and track indices.
 */
package com.welsaza.tv.ui.player

import androidx.media3.common.Format

data class TextTrackEntry(
    val groupIndex: Int,
    val trackIndex: Int,
    val format: Format
)
