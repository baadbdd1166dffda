package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.MediaType
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.util.FilenameParser
import javax.inject.Inject
import javax.inject.Singleton

// This file shows one part of the SyncManager class: the routine that takes a
// newly discovered media file, finds or creates its media item, and stores or
// updates the file row together with its sidecar subtitles and metadata.
// Members used here but declared in other parts of the class:
//   private suspend fun processSidecarSubtitles(mediaFileId: Long, paths: List<String>)
//   private suspend fun resolveOrCreateMediaItem(parsed: ParsedMedia): Long?
//   private suspend fun ensureInitialMetadata(mediaItemId: Long, parsed: ParsedMedia, assets: LocalAssets?)
@Singleton
class SyncManager @Inject constructor(
    private val mediaFileDao: MediaFileDao,
) {

    /**
     * Process a single discovered file.
     *
     * @param force When true, resolve the MediaItem again and rewrite the file
     *   row even if the file is already in the database.
     * @return the ID of the MediaItem this file was attached to, or -1 if no
     *   MediaItem could be resolved.
     */
    suspend fun processDiscoveredFile(
        sourceInstanceId: String,
        path: String,
        filename: String,
        sourceType: MediaSource,
        fileSizeBytes: Long? = null,
        lastModified: Long = System.currentTimeMillis(),
        // Passed to FilenameParser together with the filename.
        packName: String? = null,
        // Subtitle files found next to the media file.
        sidecarPaths: List<String>,
        assets: LocalAssets? = null,
        force: Boolean = false,
        // ID of the synced folder that discovered this file, or null.
        folderId: Long? = null,
    ): Long {
        val pathLower = path.lowercase()
        val existing = mediaFileDao.getByPathLower(pathLower)
        // Parse the filename, with packName as extra context.
        var parsed = FilenameParser.parse(filename, packName)

        // Location label for the log: pack name if set, otherwise the parent folder.
        val relativeFolder = path.replace('\\', '/').trimEnd('/').substringBeforeLast('/', "").ifBlank { null }
        val packLabel = when {
            packName?.isNotBlank() == true -> "pack=\"$packName\""
            relativeFolder != null         -> "folder=\"$relativeFolder\""
            else                           -> "(no folder)"
        }
        Log.i("SyncManager",
            "scan: [$sourceType] \"$filename\" $packLabel -> ${parsed.mediaType}" +
            " title=\"${parsed.title}\" year=${parsed.year} season=${parsed.season} episode=${parsed.episode}")

        // Trailer directory override: if a path segment is "trailers" or "trailer"
        // (case-insensitive), force MediaType.trailer and try to inherit title/year from
        // the directory above it. e.g. "Deadpool (2016)/Trailers/trailer1.mkv".
        val segments = path.replace('\\', '/').split('/')
        val trailerDirIdx = segments.indexOfLast {
            it.equals("trailers", ignoreCase = true) || it.equals("trailer", ignoreCase = true)
        }
        if (trailerDirIdx >= 0 && parsed.mediaType != MediaType.trailer) {
            val grandparent = if (trailerDirIdx > 0) segments[trailerDirIdx - 1] else null
            val parentParsed = grandparent?.let { FilenameParser.parse("$it.mkv") }
            parsed = parsed.copy(
                title = parentParsed?.title ?: parsed.title,
                year = parentParsed?.year ?: parsed.year,
                mediaType = MediaType.trailer,
                searchTitlePrimary = parentParsed?.searchTitlePrimary ?: parsed.searchTitlePrimary,
                searchTitleFallback = parentParsed?.searchTitleFallback ?: parsed.searchTitleFallback,
            )
        }

        // Resolve the media item for new files, forced re-scans and changed pack
        // names; otherwise keep the stored link.
        val packNameChanged = existing != null && existing.packName != packName
        val mediaItemId = if (existing == null || force || packNameChanged) {
            resolveOrCreateMediaItem(parsed) ?: return -1
        } else {
            existing.mediaItemId
        }

        if (existing != null) {
            // Re-link the file when the resolved media item differs from the stored one.
            if (existing.mediaItemId != mediaItemId) {
                Log.d("SyncManager", "Re-linking file ${existing.filename} from item ${existing.mediaItemId}$mediaItemId (force=$force, packNameChanged=$packNameChanged)")
                mediaFileDao.update(existing.copy(mediaItemId = mediaItemId))
            }
            val unchanged = !force && !packNameChanged &&
                existing.updatedAt == lastModified &&
                existing.fileSizeBytes == fileSizeBytes
            if (unchanged) {
                if (!existing.isAvailable) {
                    mediaFileDao.update(existing.copy(isAvailable = true, unavailableSince = null))
                }
                if (assets != null) {
                    ensureInitialMetadata(mediaItemId, parsed, assets)
                }
                return existing.mediaItemId
            }
            // File changed or forced: update the row, then refresh metadata and subtitles.
            mediaFileDao.update(
                existing.copy(
                    mediaItemId = mediaItemId,
                    syncedFolderId = folderId ?: existing.syncedFolderId,
                    path = path,
                    filename = filename,
                    packName = packName,
                    isAvailable = true,
                    fileSizeBytes = fileSizeBytes,
                    partNumber = parsed.partNumber,
                    partLabel = parsed.partLabel,
                    probedAt = null,
                    updatedAt = lastModified,
                )
            )
            ensureInitialMetadata(mediaItemId, parsed, assets)
            processSidecarSubtitles(existing.id, sidecarPaths)
            return mediaItemId
        }

        // New file
        val newFileId = mediaFileDao.insert(
            MediaFile(
                mediaItemId = mediaItemId,
                sourceInstanceId = sourceInstanceId,
                syncedFolderId = folderId,
                path = path,
                pathLower = pathLower,
                filename = filename,
                packName = packName,
                sourceType = sourceType,
                isAvailable = true,
                fileSizeBytes = fileSizeBytes,
                partNumber = parsed.partNumber,
                partLabel = parsed.partLabel,
                updatedAt = lastModified,
            )
        )
        ensureInitialMetadata(mediaItemId, parsed, assets)
        processSidecarSubtitles(newFileId, sidecarPaths)
        return mediaItemId
    }

}
