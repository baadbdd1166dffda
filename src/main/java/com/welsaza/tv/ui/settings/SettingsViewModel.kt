package com.welsaza.tv.ui.settings

/**
 * Private to this file, so only code in SettingsViewModel.kt can use it.
 */
private const val TAG = "SettingsViewModel"
