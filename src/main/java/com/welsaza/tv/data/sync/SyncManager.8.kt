package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Singleton
class SyncManager @Inject constructor(
    private val mediaSourceRepository: MediaSourceRepository,
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val homeChannelsManager: HomeChannelsManager
) {

    /**
     * Removes orphaned library items, unless the user chose to keep unavailable items,
     * and then refreshes the continue-watching channel. Errors are logged, not thrown.
     */
    suspend fun cleanupLibrary(): Unit = withContext(Dispatchers.IO) {
        try {
            Log.d("SyncManager", "cleanupLibrary: Starting orphan cleanup...")
            
            // Must be read before any deletion, since the movie count here is compared with the
            // one taken after cleanup.
            val itemsBefore = mediaItemDao.getAllOnce()
            val moviesBefore = itemsBefore.filter { it.type == MediaItemType.MOVIE }.size

            // SAFETY CHECK: If we have enabled sources but no files at all,
            // don't wipe the library.
            val enabledSources = mediaSourceRepository.enabledSources.first()
            val allFiles = mediaFileDao.getAllOnce()
            // Cleanup aborts only when enabled sources, zero files and existing items all hold
            // together; with no enabled sources or an empty library it proceeds normally.
            if (enabledSources.isNotEmpty() && allFiles.isEmpty() && itemsBefore.isNotEmpty()) {
                Log.w("SyncManager", "cleanupLibrary: Protection triggered - Enabled sources exist but 0 files found. Skipping cleanup to prevent accidental wipe.")
                return@withContext
            }

            // Drop Dropbox files that lie outside the selected folders.
            val dropboxSourceId = "dropbox:main"
            // Runs even when keepUnavailable is on, so files outside the selected folders are
            // dropped while orphaned items are still kept.
            mediaFileDao.deleteDropboxFilesOutsideSelectedFolders(dropboxSourceId)

            // first() takes the preference's current value once instead of observing later
            // changes.
            val keepUnavailable = userPreferencesRepository.getKeepUnavailableItems.first()
            if (keepUnavailable) {
                Log.d("SyncManager", "cleanupLibrary: keepUnavailableItems=ON, skipping orphan deletion")
            } else {
                // Step 1: remove orphaned items.
                mediaItemDao.deleteOrphanedItems()

                // Step 2: remove orphaned shows.
                mediaItemDao.deleteOrphanedShows()
            }

            val itemsAfter = mediaItemDao.getAllOnce()
            val moviesAfter = itemsAfter.filter { it.type == MediaItemType.MOVIE }.size

            // Only MOVIE items are counted, so removed items of other types never show in this
            // log.
            if (moviesBefore != moviesAfter) {
                Log.i("SyncManager", "cleanupLibrary: Deleted ${moviesBefore - moviesAfter} orphaned movies.")
            }

            // Re-sync the continue-watching home channel.
            homeChannelsManager.syncContinueWatchingChannel()
        } catch (e: Exception) {
            Log.e("SyncManager", "Failed cleanup", e)
        }
    }
}
