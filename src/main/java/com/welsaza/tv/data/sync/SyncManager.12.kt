package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncManager @Inject constructor(
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao
) {

    /** Returns the ID of the show item with [showTitle], creating it if necessary.
     *  Tries an exact title lookup first; falls back to comparing normalized titles. */
    private suspend fun resolveOrCreateShowItem(showTitle: String): Long {
        mediaItemDao.findShowByTitle(showTitle)?.let { return it.id }

        val normalized = normalizeTitle(showTitle)
        // This scans every show title, and the first normalized match wins when several match.
        val existing   = mediaItemDao.getAllShowTitles()
            .firstOrNull { normalizeTitle(it.title) == normalized }
        if (existing != null) return existing.id

        val id = mediaItemDao.insert(MediaItem(type = MediaItemType.SHOW, identitySource = IdentitySource.AUTO))
        mediaMetadataV2Dao.insert(MediaMetadataV2(mediaItemId = id, title = showTitle))
        return id
    }

    /**
     * Merges duplicate show items that share a TMDB id.
     *
     * For each TMDB id that maps to more than one show item, the one with the lowest DB id
     * is kept. All episodes under the duplicates are re-pointed to the kept show item; where
     * the kept show already has the same (season, episode), the files are moved to that
     * episode and the duplicate episode is deleted. Finally the duplicate shows are deleted.
     */
    suspend fun deduplicateShows() {
        val rows      = mediaItemDao.getAllEnrichedShows()
        val byTmdbId  = rows.groupBy { it.tmdbId }

        byTmdbId.forEach { (tmdbId, items) ->
            if (items.size <= 1) return@forEach

            // Keeping the lowest id makes the survivor the same whatever order the rows come back
            // in.
            val keep    = items.minBy { it.id }
            val discard = items.filter { it.id != keep.id }

            Log.i("SyncManager", "deduplicateShows: merging ${discard.size} duplicate(s) of " +
                    "tmdbId=$tmdbId into item ${keep.id}")

            for (dup in discard) {
                val episodes = mediaItemDao.getEpisodesByParent(dup.id)
                for (ep in episodes) {
                    // The lookup also sees episodes moved from earlier duplicates, so the same
                    // (season, episode) held by several duplicates ends up as one row.
                    val collision = mediaItemDao.findExistingItem(
                        MediaItemType.EPISODE, keep.id, ep.seasonNumber, ep.episodeNumber)
                    if (collision == null) {
                        mediaItemDao.update(ep.copy(parentId = keep.id))
                    } else {
                        // Episode already exists on the kept show — re-point files and drop the duplicate row
                        mediaFileDao.reassignFiles(ep.id, collision.id)
                        // Files are moved to the surviving episode before this row is deleted, so
                        // they never point at a deleted episode id.
                        mediaItemDao.deleteById(ep.id)
                    }
                }
                // The duplicate show is deleted only after every one of its episodes has been
                // re-pointed or deleted.
                mediaItemDao.deleteById(dup.id)
            }
        }
    }

}
