package com.welsaza.tv.ui.settings

import androidx.compose.runtime.Composable
import com.welsaza.tv.ui.components.ButtonSecondary

/** A small secondary button above an items list that changes the selection (Select All, Unselect All). */
@Composable
fun SelectionAffordance(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    ButtonSecondary(onClick = onClick, enabled = enabled, text = label)
}
