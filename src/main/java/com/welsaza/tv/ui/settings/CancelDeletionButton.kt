/*
 * Composable secondary button that closes the source deletion dialog. It clears the shared pending
 * deletion state to null and removes nothing.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.Composable
import com.welsaza.tv.ui.components.ButtonSecondary

private class CancelDeletionButton(
    private val pendingDeletion: androidx.compose.runtime.MutableState<PendingSourceDeletion?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ButtonSecondary(
            onClick = { pendingDeletion.value = null },
            text = "Cancel",
        )
    }
}
