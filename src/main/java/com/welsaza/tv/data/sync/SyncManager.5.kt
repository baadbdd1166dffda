package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.entities.SourceInstance
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncManager @Inject constructor(
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
) {
    /**
     * Applies NFO changes for one synced folder. For each removed NFO, media files in
     * the same directory whose metadata came from an NFO are cleared and refetched when
     * the NFO matched the file's name or was a folder-level NFO (movie, tvshow or
     * season). Afterwards every media file of the folder is processed against the
     * discovered NFOs, grouped by their directory.
     */
    private suspend fun ingestNfosForFolder(
        source: SourceInstance,
        folderId: Long,
        discoveredNfos: List<NfoEvent.Found>,
        removedNfoPaths: List<String>,
        force: Boolean,
        scanIsIncremental: Boolean,
    ) {
        // Clear NFO-derived metadata for files tied to each removed NFO
        for (path in removedNfoPaths) {
            val dirPath = path.substringBeforeLast('/')
            val nfoName = path.substringAfterLast('/')
            val isFolderNfo = nfoName.equals("movie.nfo", ignoreCase = true) ||
                nfoName.equals("tvshow.nfo", ignoreCase = true) ||
                nfoName.equals("season.nfo", ignoreCase = true)
            
            val allFiles = mediaFileDao.getFilesBySyncedFolderId(folderId)
            val siblingFiles = allFiles.filter { it.pathLower.substringBeforeLast('/') == dirPath }
            for (file in siblingFiles) {
                val metadata = mediaMetadataV2Dao.getById(file.mediaItemId)
                // Files with no metadata row, or metadata not taken from an NFO, keep their
                // metadata.
                if (metadata?.nfoSourceFingerprint != null) {
                    // A name match ignores case and only the media file's last extension, so
                    // "Film.2020.mkv" pairs with "film.2020.nfo". A folder-level NFO clears every
                    // NFO-derived sibling.
                    if (nfoName.equals(file.filename.substringBeforeLast('.') + ".nfo", ignoreCase = true) ||
                        isFolderNfo
                    ) {
                        clearNfoAndRefetch(file.mediaItemId)
                    }
                }
            }
        }

        // Nothing to do when the folder has no media files and no NFO was removed
        val allMediaFiles = mediaFileDao.getFilesBySyncedFolderId(folderId)
        if (allMediaFiles.isEmpty() && removedNfoPaths.isEmpty()) return

        // Keyed by the lowercased parent directory, e.g. "/tv/show/tvshow.nfo" groups under
        // "/tv/show".
        val allNfos = discoveredNfos.groupBy {
            it.pathLower.substringBeforeLast('/')
        }.mapValues { (_, nfos) ->
            nfos.map { nfo ->
                NfoResolver.NfoFile(
                    filename = nfo.filename,
                    fingerprint = nfo.fingerprint,
                    path = nfo.path,
                    pathLower = nfo.pathLower
                )
            }
        }

        for (file in allMediaFiles) {
            // Suspends between files so a long folder scan can be cancelled and does not starve
            // other coroutines.
            kotlinx.coroutines.yield()
            processNfoForFile(source, file, allNfos, force, scanIsIncremental)
        }
    }
}
