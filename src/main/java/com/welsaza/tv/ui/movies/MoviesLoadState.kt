package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.sync.SyncProgress
import com.welsaza.tv.ui.components.LoadState

/**
 * Load state of the Movies page: [LoadState.Loaded] when there are items,
 * [LoadState.Loading] while a sync is running or before any sync has finished
 * (no [lastSyncTimestamp]), and [LoadState.Empty] otherwise.
 */
internal fun moviesLoadState(
    items: List<MovieLibraryItem>,
    progress: SyncProgress,
    lastSyncTimestamp: Long?,
): LoadState<List<MovieLibraryItem>> = when {
    // Items win over sync state, so a running sync never hides items that are already loaded.
    items.isNotEmpty() -> LoadState.Loaded(items)
    progress.status != SyncProgress.SyncStatus.IDLE -> LoadState.Loading
    // Idle but never synced: show loading rather than an empty page.
    lastSyncTimestamp == null -> LoadState.Loading
    else -> LoadState.Empty
}
