package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncManager @Inject constructor(
    private val mediaItemDao: MediaItemDao,
    internal val mediaFileDao: MediaFileDao,
) {

    // ── Movie de-duplication ───────────────────────────────────────────────

    /**
     * Groups enriched movies by TMDb id, keeps one entry per group, and moves the
     * files and trailers of the extra entries onto the kept one before removing them.
     */
    suspend fun deduplicateMovies() {
        // Fetch all enriched movie items (one DB call, no per-row lookups).
        val rows = mediaItemDao.getAllEnrichedMovies()

        // Group by tmdbId; skip groups that are already unique.
        val groups = rows.groupBy { it.tmdbId }

        for ((tmdbId, items) in groups) {
            // groupBy never yields empty groups, so only single-item groups are skipped.
            if (items.size <= 1) continue

            // Pick lowest rowId as keeper.
            val keep = items.minBy { it.id }
            val dups = items.filter { it.id != keep.id }

            Log.i("SyncManager", "deduplicateMovies: merging ${dups.size} duplicate(s) of tmdbId=$tmdbId into item ${keep.id}")

            // Files and trailers are moved off each duplicate before it is deleted.
            for (dup in dups) {
                // Move all media_file rows from the dup to the keeper.
                mediaFileDao.reassignFiles(dup.id, keep.id)

                // Merge trailers: move dup's trailer only if keeper has none.
                val dupTrailer = mediaItemDao.getTrailerByParent(dup.id)
                if (dupTrailer != null) {
                    val keepTrailer = mediaItemDao.getTrailerByParent(keep.id)
                    // The keeper's trailer is looked up again for each duplicate, so a trailer
                    // moved over from an earlier duplicate counts, and later duplicates merge
                    // their trailer files into it.
                    if (keepTrailer == null) {
                        // Move the dup trailer to be the keeper's trailer.
                        mediaItemDao.update(dupTrailer.copy(parentId = keep.id))
                    } else {
                        // Keeper already has a trailer — reassign dup's trailer files to keeper's
                        // trailer and remove the dup trailer item.
                        mediaFileDao.reassignFiles(dupTrailer.id, keepTrailer.id)
                        // The emptied duplicate trailer is removed only after its files have been
                        // moved to the keeper's trailer.
                        mediaItemDao.deleteById(dupTrailer.id)
                    }
                }

                // Delete the now-empty duplicate item.
                mediaItemDao.deleteById(dup.id)
            }
        }
    }
}
