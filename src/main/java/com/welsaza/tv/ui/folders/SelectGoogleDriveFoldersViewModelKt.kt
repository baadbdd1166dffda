package com.welsaza.tv.ui.folders

/** Section ids: shared drives and Shared with me. */
const val SECTION_SHARED_DRIVES = "@shared_drives"
const val SECTION_SHARED_WITH_ME = "@shared_with_me"
private const val SOURCE_ID = "googledrive"
private const val TAG = "SelectGoogleDriveVM"
