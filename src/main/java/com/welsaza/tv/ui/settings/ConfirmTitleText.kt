/*
 * Composable that shows the pending deletion's confirmation title as plain Material 3 text, meant
 * for a dialog title slot.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ConfirmTitleText(
    private val deletion: PendingSourceDeletion,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(deletion.confirmTitle)
    }
}
