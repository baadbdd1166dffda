/*
 * Pairs a Dropbox folder's metadata with whether it is selected.
 */
package com.welsaza.tv.ui.folders

import com.dropbox.core.v2.files.FolderMetadata

/**
 * Both fields are read-only vals, so changing selection needs copy(isSelected = ...).
 */
data class SelectableFolder(
    val metadata: FolderMetadata,
    val isSelected: Boolean
)
