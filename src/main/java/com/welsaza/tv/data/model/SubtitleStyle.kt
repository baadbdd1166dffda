/*
 * Immutable subtitle rendering settings. By default: 20sp white text on half-transparent black,
 * bottom placement.
 */
package com.welsaza.tv.data.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

data class SubtitleStyle(
    val fontSize: TextUnit = 20.sp,
    val fontColor: Color = Color.White,
    val backgroundColor: Color = Color.Black.copy(alpha = 0.5f),
    val offsetMs: Long = 0L,
    val useYellowText: Boolean = false,
    val position: SubtitlePosition = SubtitlePosition.BOTTOM
)
