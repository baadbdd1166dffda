/*
 * Stores every argument of the folder-selection screen content so it can later be called as a
 * function of (Composer, Int). Invoking it passes the stored values, followed by the given
 * composer and changed bits, straight to invokeSelectFoldersScreenContent. Callbacks, the focus
 * requester and both flag ints are fixed when the instance is built.
 */
package com.welsaza.tv.ui.folders

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

class SelectFoldersScreenContentLambda(
    val items: List<DropboxFolder>,
    val isLoading: Boolean,
    val currentPath: String,
    val selectedCount: Int,
    val isAtRoot: Boolean,
    val isLoadingSubfolder: Boolean,
    val onFolderToggle: (DropboxFolder) -> Unit,
    val onBackClicked: () -> Unit,
    val onFolderNavigate: (DropboxFolder) -> Unit,
    val onDismiss: () -> Unit,
    val onRetry: () -> Unit,
    val onSelectAll: () -> Unit,
    val onDoneClicked: () -> Unit,
    val focusRequester: FocusRequester,
    val changedFlags: Int,
    val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Only composer and changed differ between calls. The captured changedFlags and defaultFlags
     * stay the same for the life of the instance.
     */
    override fun invoke(composer: Composer, changed: Int) {
        invokeSelectFoldersScreenContent(
            this.items,
            this.isLoading,
            this.currentPath,
            this.selectedCount,
            this.isAtRoot,
            this.isLoadingSubfolder,
            this.onFolderToggle,
            this.onBackClicked,
            this.onFolderNavigate,
            this.onDismiss,
            this.onRetry,
            this.onSelectAll,
            this.onDoneClicked,
            this.focusRequester,
            this.changedFlags,
            this.defaultFlags,
            composer,
            changed,
        )
    }
}
