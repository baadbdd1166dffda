/*
 * Moves the folder browser one level up. It lists the children of targetPath, using the top-level
 * listing when the move reaches root. Only after a successful listing does it drop the last
 * browse-stack entry and publish the new path, folders and selection count.
 */
package com.welsaza.tv.ui.settings

import android.util.Log

/** Fetches the children for [targetPath] and pops the last entry from the browse stack. */
internal class NavigateUpTask(
    private val wouldBeAtRoot: Boolean,
    private val viewModel: ConnectLocalNetworkViewModel,
    private val targetPath: String,
    private val currentState: ConnectLocalNetworkUiState.Success,
) {
    suspend fun run() {
        try {
            val children = if (wouldBeAtRoot) {
                viewModel.listTopLevelFolders()
            } else {
                viewModel.listSubfolderChildren(targetPath)
            }
            // An empty stack is skipped rather than popped. The pop happens after the fetch, so a
            // failed listing leaves the stack unchanged.
            if (viewModel._browseStack.isNotEmpty()) {
                viewModel._browseStack.removeAt(viewModel._browseStack.size - 1)
            }
            viewModel._uiState.value = currentState.copy(
                isLoadingContent = false,
                folders = children,
                currentPath = targetPath,
                isAtRoot = wouldBeAtRoot,
                selectionCount = viewModel._selectedPaths.size,
                isCurrentPathSelected = viewModel._selectedPaths.contains(currentState.sourceRoot),
            )
        } catch (e: Exception) {
            Log.e("ConnectLocalNetworkVM", "Failed to navigate up", e)
            // On failure the old path and folders stay on screen, and loading simply ends.
            viewModel._uiState.value = currentState.copy(isLoadingContent = false)
        }
    }
}
