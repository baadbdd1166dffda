/*
 * Settings screen state, where Dropbox counts as signed out until set otherwise.
 */
package com.welsaza.tv.ui.settings

data class SettingsUiState(
    val isDropboxAuthenticated: Boolean = false
)
