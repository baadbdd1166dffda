/*
 * Holds everything the folder screen shows; it starts in a loading state at the root, whose
 * breadcrumb has one entry pairing an id with the display name.
 */
package com.welsaza.tv.ui.folders

data class SelectPremiumizeFoldersUiState(
    val isLoading: Boolean = true,
    val folders: List<PremiumizeFolderRow> = emptyList(),
    /** Breadcrumb path as a list of pairs. Root: [("", "Premiumize")]. */
    val breadcrumb: List<Pair<String, String>> = listOf("" to "Premiumize"),
    val isAtRoot: Boolean = true,
    val selectedCount: Int = 0,
    val isLoadingSubfolder: Boolean = false,
    val error: String? = null,
    val isRootSelected: Boolean = false
)
