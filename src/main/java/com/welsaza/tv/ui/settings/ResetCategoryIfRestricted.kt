package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Resets category selection if admin-only category is selected by non-admin
 */
suspend fun resetCategoryIfRestricted(isAdmin: Boolean, selectedCategory: MutableState<SettingsCategory>) {
    if (!isAdmin && (selectedCategory.value == SettingsCategory.USERS || selectedCategory.value == SettingsCategory.LIBRARY)) {
        // Non-admins fall back to SOURCES; admins keep any selection, including USERS or LIBRARY.
        selectedCategory.value = SettingsCategory.SOURCES
    }
}
