package com.welsaza.tv.ui.settings.bulk

import android.util.Log

import kotlin.jvm.internal.Ref

/** Force-refresh metadata for each id. Increments [failures] for any per-item failure
 *  without aborting the remaining items. */
internal suspend fun BulkFixViewModel.bulkRefreshItems(
    ids: List<Long>,
    failures: Ref.IntRef
) {
    for (itemId in ids) {
        try {
            tmdbRepository.getOrFetchMetadata(itemId, true)
        } catch (e: Exception) {
            // The count goes into the caller's IntRef, so it can be read after this returns and
            // summed across calls.
            failures.element++
            Log.w("BulkFixVM", "Refresh failed for item $itemId: ${e.message}")
        }
    }
}
