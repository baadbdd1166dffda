/*
 * Enriches one media item while holding a semaphore permit, then counts it and publishes the new
 * count to the sync progress state. The order is acquire, check for cancellation, fetch metadata,
 * update progress.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaItem
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.util.concurrent.atomic.AtomicInteger

internal suspend fun SyncManager.enrichMissingMetadataItem(
    semaphore: Semaphore,
    item: MediaItem,
    force: Boolean,
    languageOverride: String?,
    resetOverrides: Boolean,
    refreshedShowsThisSync: MutableSet<Long>,
    processed: AtomicInteger,
) {
    // withPermit releases the permit even if the fetch throws, but a throw skips the progress
    // update below.
    semaphore.withPermit {
        // Waiting for a permit can take a while, so this check stops a cancelled sync before it
        // starts another fetch.
        currentCoroutineContext().ensureActive()
        tmdbRepository.getOrFetchMetadata(
            item.id,
            force = force,
            languageOverride = languageOverride,
            resetOverrides = resetOverrides,
            refreshedShowsThisSync = refreshedShowsThisSync,
        )
        // The counter is shared by every item in the batch, so the third item to finish reports
        // processedFileCount 3.
        _syncProgress.update { it.copy(processedFileCount = processed.incrementAndGet()) }
    }
}
