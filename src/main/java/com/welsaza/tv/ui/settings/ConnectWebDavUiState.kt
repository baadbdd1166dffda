/*
 * Models the connect screen as one of four states: idle, connecting, an error message, or a
 * Success snapshot of the folder picker at the current path.
 */
package com.welsaza.tv.ui.settings

sealed class ConnectWebDavUiState {
    object Idle : ConnectWebDavUiState()
    object Connecting : ConnectWebDavUiState()
    data class Success(
        val sourceName: String,
        val folders: List<WebDavFolder>,
        val currentPath: String = "",
        val isAtRoot: Boolean = true,
        val selectedCount: Int = 0,
        val isLoadingSubfolder: Boolean = false,
        val sourceRoot: String = "",
        val isRootSelected: Boolean = false
    ) : ConnectWebDavUiState()
    data class Error(val message: String) : ConnectWebDavUiState()
}
