/*
 * Draws the rounded grid icon at 16dp with the accessibility label "Grid". It is held in one
 * top-level value that lambda2 exposes for reuse.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ViewModule
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ComposableSingletons_ViewModePillKt_2: @Composable () -> Unit = {
    Icon(modifier = Modifier.size(16.dp), imageVector = Icons.Rounded.ViewModule, contentDescription = "Grid")
}
