package com.welsaza.tv.ui.settings

/**
 * Only Success carries folders and Error a message. Success defaults describe a fresh listing: at
 * the root with an empty path, nothing selected and nothing loading. isAtRoot is stored apart from
 * currentPath.
 */
sealed class ConnectLocalNetworkUiState {
    object Idle : ConnectLocalNetworkUiState()
    object Connecting : ConnectLocalNetworkUiState()
    object AuthRequired : ConnectLocalNetworkUiState()

    /**
     * Connected; holds the folder list.
     * @param currentPath  path relative to the source root ("" = at the root).
     * @param isAtRoot     true when at the root.
     * @param selectedCount number of selected folders.
     * @param isLoadingSubfolder true while a subfolder listing is loading.
     * @param sourceRoot the root of the connected source.
     * @param isRootSelected true when the root itself is selected.
     */
    data class Success(
        val sourceName:        String,
        val folders:           List<SmbFolder>,
        val currentPath:       String  = "",
        val isAtRoot:          Boolean = true,
        val selectedCount:     Int     = 0,
        val isLoadingSubfolder: Boolean = false,
        val sourceRoot:        String  = "",
        val isRootSelected:    Boolean = false
    ) : ConnectLocalNetworkUiState()
    data class Error(val message: String) : ConnectLocalNetworkUiState()
}
