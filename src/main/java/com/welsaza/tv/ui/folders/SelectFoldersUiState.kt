/*
 * Immutable snapshot the folder screen renders. The defaults describe a root listing that is still
 * loading, with nothing selected and no error.
 */
package com.welsaza.tv.ui.folders

data class SelectFoldersUiState(
    val isLoading: Boolean = true,
    val folders: List<DropboxFolder> = emptyList(),
    val currentPath: String = "",
    val isAtRoot: Boolean = true,
    val selectedCount: Int = 0,
    val isLoadingSubfolder: Boolean = false,
    val error: String? = null,
    val isRootSelected: Boolean = false,
)
