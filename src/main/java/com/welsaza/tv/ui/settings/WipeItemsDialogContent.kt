/*
 * Composable dialog body that shows the pending deletion's confirmation message next to a
 * wipe-items choice. That choice is bound both ways to the shared alsoWipeItems state: the current
 * value is passed in, and each change is written back.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.Composable

private class WipeItemsDialogContent(
    private val deletion: PendingSourceDeletion,
    private val alsoWipeItems: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        WipeItemsDialogBody(
            deletion.confirmMessage,
            alsoWipeItems.value,
            { alsoWipeItems.value = it },
        )
    }
}
