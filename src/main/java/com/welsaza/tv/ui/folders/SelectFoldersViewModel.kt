package com.welsaza.tv.ui.folders

private const val TAG = "SelectFoldersVM"

private const val SOURCE_ID = "dropbox:main"
