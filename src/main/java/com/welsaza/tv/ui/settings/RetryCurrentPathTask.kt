/*
 * Reloads the folders for the path already shown, using the top-level listing when at root and the
 * subfolder listing otherwise. Path, root flag and stack stay unchanged.
 */
package com.welsaza.tv.ui.settings

import android.util.Log

/** Re-fetches and repopulates the folder list for [ConnectLocalNetworkUiState.Success.currentPath]. */
internal class RetryCurrentPathTask(
    private val state: ConnectLocalNetworkUiState.Success,
    private val viewModel: ConnectLocalNetworkViewModel,
) {
    suspend fun run() {
        try {
            val children = if (state.isAtRoot) {
                viewModel.listTopLevelFolders()
            } else {
                viewModel.listSubfolderChildren(state.currentPath)
            }
            viewModel._uiState.value = state.copy(
                folders = children,
                isLoadingContent = false,
                isCurrentPathSelected = viewModel._selectedPaths.contains(state.sourceRoot),
            )
        } catch (e: Exception) {
            Log.e("ConnectLocalNetworkVM", "Retry failed for ${state.currentPath}: ${e.message}", e)
            // On failure the previous folders stay, and loading just ends.
            viewModel._uiState.value = state.copy(isLoadingContent = false)
        }
    }
}
