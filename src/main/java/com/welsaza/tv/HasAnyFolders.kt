/*
 * Loads all source instances once and reports whether any exist.
 */
package com.welsaza.tv

internal suspend fun MainViewModel.hasAnyFolders(): Boolean =
    appDatabase.sourceInstanceDao().getAllOnce().isNotEmpty()
