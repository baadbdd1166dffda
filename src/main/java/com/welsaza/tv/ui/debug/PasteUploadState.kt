package com.welsaza.tv.ui.debug

/** State of the activity-log upload shown by TraktDebugLogScreen. */
sealed interface PasteUploadState {
    data object Idle : PasteUploadState
    data object Uploading : PasteUploadState
    data class Success(val url: String) : PasteUploadState
    data class Failed(val message: String) : PasteUploadState
}
