/*
 * Enumerates the mutually exclusive states of the local storage screen: loading, needing a
 * permission, listing drives, browsing a drive's folders, an error message, or idle.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.source.local.LocalDrive
import com.welsaza.tv.source.local.LocalFolder

sealed class ConnectLocalStorageUiState {
    object Loading : ConnectLocalStorageUiState()
    object PermissionRequired : ConnectLocalStorageUiState()
    data class DriveList(val drives: List<LocalDrive>) : ConnectLocalStorageUiState()
    /**
     * The last two flags default to false, so callers may omit them.
     */
    data class Browsing(
        val driveName: String,
        val driveRoot: String,
        val folders: List<LocalFolder>,
        val currentPath: String,
        val isAtRoot: Boolean,
        val selectedCount: Int,
        val isLoadingSubfolder: Boolean = false,
        val isRootSelected: Boolean = false
    ) : ConnectLocalStorageUiState()
    data class Error(val message: String) : ConnectLocalStorageUiState()
    object Idle : ConnectLocalStorageUiState()
}
