package com.welsaza.tv.util

private val SYSTEM_JUNK_NAMES = setOf(".ds_store", "thumbs.db", "desktop.ini", ".localized")

/**
 * True for files an operating system leaves beside media: macOS "._" resource forks and
 * .DS_Store, Windows Thumbs.db and desktop.ini.
 */
fun isSystemJunkFile(name: String): Boolean {
    val lower = name.substringAfterLast('/').lowercase()
    return lower.startsWith("._") || lower in SYSTEM_JUNK_NAMES
}
