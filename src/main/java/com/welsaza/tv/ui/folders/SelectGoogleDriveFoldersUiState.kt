/*
 * Holds the state of the folder selection screen. The defaults describe the first load: loading,
 * at root, an empty folder list, a single breadcrumb labelled Google Drive and nothing selected.
 */
package com.welsaza.tv.ui.folders

/**
 * Being a data class, copy can change single fields while keeping every other field as it is.
 */
data class SelectGoogleDriveFoldersUiState(
    val isLoading: Boolean = true,
    val folders: List<GoogleDriveFolderRow> = emptyList(),
    val breadcrumb: List<Pair<String, String>> = listOf("" to "Google Drive"),
    val isAtRoot: Boolean = true,
    val selectedCount: Int = 0,
    val isLoadingSubfolder: Boolean = false,
    val error: String? = null,
    val showMyDriveRootRow: Boolean = false,
    val isMyDriveRootSelected: Boolean = false
)
