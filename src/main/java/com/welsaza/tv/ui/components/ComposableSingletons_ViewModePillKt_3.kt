/*
 * Draws the rounded carousel icon at 16dp with the accessibility label "Genres". It is held in one
 * top-level value that lambda3 exposes for reuse.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ViewCarousel
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ComposableSingletons_ViewModePillKt_3: @Composable () -> Unit = {
    Icon(modifier = Modifier.size(16.dp), imageVector = Icons.Rounded.ViewCarousel, contentDescription = "Genres")
}
