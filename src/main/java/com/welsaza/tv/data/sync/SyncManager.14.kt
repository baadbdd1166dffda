package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.UnenrichedMovieRow
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.util.ParsedMedia
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncManager @Inject constructor(
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao
) {
    /**
     * Merges duplicate movie entries that share the same title + release year into a
     * single canonical row.
     *
     * The canonical row is the one with the lowest ID. For each duplicate, its MediaFiles
     * are reassigned to the canonical, its trailer is either moved to the canonical or
     * merged into the canonical's trailer, and the duplicate row is deleted.
     *
     * Does nothing when no duplicates exist.
     */
    internal suspend fun deduplicateMoviesByTitle() {
        val allMovies = mediaItemDao.getAllUnenrichedMovies()

        val groups = allMovies.groupBy { it.title to it.releaseYear }
        for ((key, group) in groups) {
            if (group.size <= 1) continue

            // The group holds at least two rows here, so minByOrNull never returns null and the
            // lowest mediaItemId becomes the canonical row.
            val canonical = group.minByOrNull { it.mediaItemId }!!
            val duplicates = group.filter { it.mediaItemId != canonical.mediaItemId }
            Log.i("SyncManager", "deduplicateMoviesByTitle: merging ${duplicates.size} duplicate(s) " +
                "of '${key.first} (${key.second})' into item ${canonical.mediaItemId}")

            for (dup in duplicates) {
                // Files move off the duplicate before it is deleted, so none are left pointing at
                // a removed item.
                mediaFileDao.reassignFiles(dup.mediaItemId, canonical.mediaItemId)

                val dupTrailer = mediaItemDao.getTrailerByParent(dup.mediaItemId)
                if (dupTrailer != null) {
                    // This is looked up again for each duplicate, so a trailer moved over from an
                    // earlier duplicate counts as the canonical trailer for later ones.
                    val canonicalTrailer = mediaItemDao.getTrailerByParent(canonical.mediaItemId)
                    if (canonicalTrailer == null) {
                        mediaItemDao.update(dupTrailer.copy(parentId = canonical.mediaItemId))
                    } else {
                        // The trailer's files move first, then the now-empty duplicate trailer is
                        // removed.
                        mediaFileDao.reassignFiles(dupTrailer.id, canonicalTrailer.id)
                        mediaItemDao.deleteById(dupTrailer.id)
                    }
                }

                // The duplicate goes last, after both its files and its trailer have been moved
                // off it.
                mediaItemDao.deleteById(dup.mediaItemId)
            }
        }
    }

    private suspend fun ensureInitialMetadata(mediaItemId: Long, parsed: ParsedMedia, localAssets: LocalAssets? = null) {
        // Nothing is written when the item no longer exists.
        val mediaItem = mediaItemDao.getById(mediaItemId) ?: return

        // If metadata already exists, just apply local assets if found
        val existing = mediaMetadataV2Dao.getById(mediaItemId)
        if (existing != null) {
            // A newly found asset replaces the stored path, and a missing one keeps the old path.
            // For episodes, poster, backdrop and logo are always cleared and only the thumb stays.
            val updated = existing.copy(
                localPosterPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.poster ?: existing.localPosterPath else null,
                localBackdropPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.backdrop ?: existing.localBackdropPath else null,
                localLogoPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.logo ?: existing.localLogoPath else null,
                localThumbPath = localAssets?.thumb ?: existing.localThumbPath
            )
            mediaMetadataV2Dao.insert(updated)
        } else {
            // Create new metadata from parsed info & local assets
            val metadata = MediaMetadataV2(
                id = mediaItemId,
                title = parsed.title,
                originalTitle = parsed.title,
                releaseYear = parsed.year,
                preferredMetadataLanguage = parsed.preferredMetadataLanguage,
                originalMetadataLanguage = parsed.preferredMetadataLanguage,
                localPosterPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.poster else null,
                localBackdropPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.backdrop else null,
                localLogoPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.logo else null,
                localThumbPath = localAssets?.thumb
            )
            mediaMetadataV2Dao.insert(metadata)
        }

        // Episode artwork (except the thumb) goes to the parent's metadata
        if (mediaItem.type == MediaItemType.EPISODE) {
            // Nothing happens when the episode has no parent or the series has no metadata row
            // yet.
            mediaItem.parentId?.let { seriesId ->
                val seriesMeta = mediaMetadataV2Dao.getById(seriesId)
                if (seriesMeta != null) {
                    mediaMetadataV2Dao.insert(seriesMeta.copy(
                        localPosterPath = localAssets?.poster ?: seriesMeta.localPosterPath,
                        localBackdropPath = localAssets?.backdrop ?: seriesMeta.localBackdropPath,
                        localLogoPath = localAssets?.logo ?: seriesMeta.localLogoPath
                    ))
                }
            }
        }
    }
}
