/*
 * Settings sections in declaration order, each paired with its display label.
 */
package com.welsaza.tv.ui.settings

enum class SettingsCategory(val label: String) {
    SOURCES("Sources"),
    LIBRARY("Library"),
    USERS("Users"),
    PREFERENCES("Preferences"),
}
