/*
 * Data holder pairing a width and a height for one skeleton placeholder item.
 */
package com.welsaza.tv.ui.components

import androidx.compose.ui.unit.Dp

data class SkeletonItemSize(val width: Dp, val height: Dp)
