package com.welsaza.tv.ui.settings

import kotlinx.coroutines.flow.first

/**
 * Reads the paths of the saved folders for [sourceId]
 * and merges them into [ConnectLocalNetworkViewModel._selectedPaths].
 */
internal class SelectedFolderPathsLoader(
    private val viewModel: ConnectLocalNetworkViewModel,
    private val sourceId: String,
) {
    /**
     * Takes only the first emission, so folders saved later are not picked up.
     */
    suspend fun load(): List<String> {
        val allSaved = viewModel.mediaSourceRepository
            .getFoldersForSource(sourceId)
            .first()
            .map { it.path }
        // Adds to the existing selection rather than replacing it.
        viewModel._selectedPaths.addAll(allSaved)
        return allSaved
    }
}
