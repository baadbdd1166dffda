/*
 * Starts concurrent metadata enrichment for a list of media items by launching one child coroutine
 * per item in the receiver scope. Every child receives the same semaphore, refreshed-show set and
 * progress counter, so those objects are shared by the whole batch.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.entities.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import java.util.concurrent.atomic.AtomicInteger

/**
 * Returns as soon as every item has been launched and does not wait for any child to finish; the
 * receiver scope owns the children, and the semaphore limits how many run their work at once.
 */
internal fun CoroutineScope.enrichMissingMetadataBatch(
    itemsToEnrich: List<MediaItem>,
    semaphore: Semaphore,
    manager: SyncManager,
    force: Boolean,
    languageOverride: String?,
    resetOverrides: Boolean,
    refreshedShowsThisSync: MutableSet<Long>,
    processed: AtomicInteger,
) {
    // An empty list launches nothing, and the counter is left unchanged.
    itemsToEnrich.forEach { item ->
        launch {
            manager.enrichMissingMetadataItem(
                semaphore = semaphore,
                item = item,
                force = force,
                languageOverride = languageOverride,
                resetOverrides = resetOverrides,
                refreshedShowsThisSync = refreshedShowsThisSync,
                processed = processed,
            )
        }
    }
}
