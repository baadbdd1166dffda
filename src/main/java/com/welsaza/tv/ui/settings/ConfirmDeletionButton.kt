/*
 * Composable primary button, styled as dangerous, that confirms removal of the source held in a
 * PendingSourceDeletion. On click it launches a coroutine in the given scope. There it picks the
 * view model call that matches the deletion's subtype and passes the current wipe-items choice.
 * Only after that call returns does it clear the shared pending deletion state, which closes the
 * dialog.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.Composable
import com.welsaza.tv.ui.components.ButtonPrimary
import kotlinx.coroutines.launch

private class ConfirmDeletionButton(
    private val deletion: PendingSourceDeletion,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val viewModel: SettingsViewModel,
    private val alsoWipeItems: androidx.compose.runtime.MutableState<Boolean>,
    private val pendingDeletion: androidx.compose.runtime.MutableState<PendingSourceDeletion?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ButtonPrimary(
            onClick = {
                // Removes the pending source, then closes the confirmation dialog.
                scope.launch {
                    // Each listed subtype gets its own branch. Only the Dropbox call takes an
                    // extra leading true argument ahead of the wipe flag.
                    when (deletion) {
                        is PendingSourceDeletion.RealDebrid -> viewModel.disconnectRealdebrid(alsoWipeItems.value)
                        is PendingSourceDeletion.Torbox -> viewModel.disconnectTorbox(alsoWipeItems.value)
                        is PendingSourceDeletion.Alldebrid -> viewModel.disconnectAlldebrid(alsoWipeItems.value)
                        is PendingSourceDeletion.Premiumize -> viewModel.disconnectPremiumize(alsoWipeItems.value)
                        is PendingSourceDeletion.GoogleDrive -> viewModel.disconnectGoogleDrive(alsoWipeItems.value)
                        is PendingSourceDeletion.Dropbox -> viewModel.disconnectDropbox(true, alsoWipeItems.value)
                        is PendingSourceDeletion.LocalStorage -> viewModel.deleteLocalStorageSource(deletion.source, alsoWipeItems.value)
                        is PendingSourceDeletion.Network -> viewModel.deleteLocalNetworkSource(deletion.source, alsoWipeItems.value)
                    }
                    // This runs only after the chosen call completes inside the coroutine. If that
                    // call throws, this line is skipped and the dialog stays open.
                    pendingDeletion.value = null
                }
            },
            text = deletion.confirmActionLabel,
            danger = true,
        )
    }
}
