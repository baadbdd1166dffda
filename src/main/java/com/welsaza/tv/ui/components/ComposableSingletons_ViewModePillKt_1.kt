/*
 * Draws the rounded list icon at 16dp with the accessibility label "List". It is held in one
 * top-level value that lambda1 exposes for reuse.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ViewList
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ComposableSingletons_ViewModePillKt_1: @Composable () -> Unit = {
    Icon(modifier = Modifier.size(16.dp), imageVector = Icons.Rounded.ViewList, contentDescription = "List")
}
