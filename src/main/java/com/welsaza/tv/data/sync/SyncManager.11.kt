package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.ParsedMedia
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncManager @Inject constructor(
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao
) {

    // ── Helpers ───────────────────────────────────────────────────────────────

    /**
     * Returns the media_items.id for the item that should own this trailer row, or null
     * if no parent movie/show exists in the library yet.
     * Trailers are linked to their parent movie or show — they do NOT become shows themselves.
     *
     * Matching strategy:
     *   • If the trailer has an explicit show prefix: link to that show.
     *   • Otherwise: link to the movie found by title and year.
     */
    private suspend fun resolveOrCreateTrailerItem(parsed: ParsedMedia): Long? {
        // The show path creates the show if missing, but the movie path only looks one up, so a
        // trailer for an absent movie is skipped.
        val parentId: Long? = if (parsed.showTitle != null) {
            resolveOrCreateShowItem(parsed.showTitle)
        } else {
            mediaItemDao.findMovieByTitleAndYear(parsed.title, parsed.year)?.id
        }
        if (parentId == null) {
            Log.d("SyncManager", "Skipping trailer '${parsed.title}' — no parent movie/show found in library.")
            return null
        }
        // Lookup with null season and episode means each parent gets at most one trailer item, so
        // a re-sync or a second trailer file reuses it instead of inserting a duplicate.
        val existing = mediaItemDao.findExistingItem(MediaItemType.TRAILER, parentId, null, null)
        if (existing != null) return existing.id
        val newId = mediaItemDao.insert(
            MediaItem(type = MediaItemType.TRAILER, identitySource = IdentitySource.AUTO,
                parentItemId = parentId)
        )
        mediaMetadataV2Dao.insert(
            MediaMetadataV2(mediaItemId = newId, title = "${parsed.title} - Trailer",
                year = parsed.year,
                metadataLanguages = parsed.preferredMetadataLanguage,
                metadataLanguageUsed = parsed.preferredMetadataLanguage)
        )
        return newId
    }

    /**
     * Reduces a title to a comparison key: lowercased, with everything except
     * ASCII letters and digits removed.
     */
    private fun normalizeTitle(title: String): String = title.lowercase().replace(Regex("[^a-z0-9]"), "")

    // ── Override classification ────────────────────────────────────────────────

    /**
     * Detects and fixes movie-type media items whose files contain ≥3 distinct
     * standalone episode numbers.
     *
     * Algorithm:
     *  1. Query the movie-type items that look like flat episode packs.
     *  2. For each such item, gather the files of the same pack whose name matches
     *     FilenameParser.standaloneEpisodeRegex and extract the episode number.
     *  3. If ≥3 distinct episode numbers are found, the item is a mis-classified
     *     episode pack → resolve a SHOW item and move the files to per-episode EPISODE items.
     */
    internal suspend fun reclassifyFlatEpisodePacks() {
        val candidates = mediaFileDao.findMovieItemsWithFlatEpisodePacks()
        if (candidates.isEmpty()) return
        Log.d("SyncManager", "reclassifyFlatEpisodePacks: evaluating ${candidates.size} candidate(s)")

        for (suspect in candidates) {
            // Only files from this pack are moved, since the item may also own files from other
            // packs.
            val files = mediaFileDao.getFilesByItemId(suspect.itemId)
                .filter { it.packName == suspect.packName }

            val episodeEntries = files.mapNotNull { file ->
                val epNum = FilenameParser.standaloneEpisodeRegex.find(file.filename)
                    ?.groupValues?.get(1)?.toIntOrNull()
                epNum?.let { file to it }
            }

            // Only reclassify when the files map to ≥3 distinct episode numbers.
            val distinctEpCount = episodeEntries.map { it.second }.distinct().size
            // Duplicates count once, so files numbered 1, 1, 2 give a count of 2 and the item
            // stays a movie.
            if (distinctEpCount < 3) continue

            Log.i("SyncManager", "reclassifyFlatEpisodePacks: promoting movie item ${suspect.itemId} " +
                "('${suspect.packName}') to SHOW — ${episodeEntries.size} files, $distinctEpCount distinct episodes")

            // The pack name becomes the show title.
            val showItemId = resolveOrCreateShowItem(suspect.packName)
            // Files sharing an episode number all land on the same EPISODE item. Files without a
            // parsable number stay on the original movie item.
            for ((file, epNum) in episodeEntries) {
                // Everything goes into season 1. Reusing an existing episode keeps reruns from
                // creating duplicate episode items.
                val epItem = mediaItemDao.findExistingItem(MediaItemType.EPISODE, showItemId, 1, epNum)
                val epItemId = if (epItem != null) {
                    epItem.id
                } else {
                    val newEpId = mediaItemDao.insert(
                        MediaItem(type = MediaItemType.EPISODE, identitySource = IdentitySource.AUTO,
                            parentItemId = showItemId, seasonNumber = 1, episodeNumber = epNum)
                    )
                    mediaMetadataV2Dao.insert(MediaMetadataV2(mediaItemId = newEpId, title = "Episode $epNum"))
                    newEpId
                }
                mediaFileDao.updateMediaItemId(file.id, epItemId)
            }
        }
    }
}
