package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.dao.SyncedFolderDao
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.dropbox.DropboxRepo
import com.welsaza.tv.source.googledrive.GoogleDriveRepo
import com.welsaza.tv.source.local.LocalStorageRepo
import com.welsaza.tv.source.smb.SmbRepo
import com.welsaza.tv.source.webdav.WebDavRepo
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class SyncManager @Inject constructor(
    private val sourceInstanceDao: SourceInstanceDao,
    private val syncedFolderDao: SyncedFolderDao,
    private val mediaFileDao: MediaFileDao,

    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val metadataScraper: MetadataScraper,
    private val smbRepo: SmbRepo,
    private val localStorageRepo: LocalStorageRepo,
    private val webDavRepo: WebDavRepo,
    private val dropboxRepo: DropboxRepo,
    private val googleDriveRepo: GoogleDriveRepo,
    private val tmdbRepository: TmdbRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    /**
     * Clears the NFO source data of the item, then re-fetches its metadata
     * from TMDb. A failed refetch is logged and otherwise ignored.
     */
    private suspend fun clearNfoAndRefetch(mediaItemId: Long) {
        NfoApplier.clearNfoSource(mediaItemId, mediaMetadataV2Dao)

        // Re-fetch TMDb data for the item.
        try {
            tmdbRepository.getOrFetchMetadata(mediaItemId, forceRefresh = false)
        } catch (e: Exception) {
            // Coroutine cancellation must propagate, so it is rethrown rather than logged like
            // other failures.
            if (e is CancellationException) throw e
            android.util.Log.w("SyncManager", "TMDb refetch after NFO removal failed for $mediaItemId: ${e.message}")
        }
    }

    /**
     * Only SMB and WEBDAV lookups are keyed by source id. Any other source type yields null.
     */
    private suspend fun fetchSidecarBytes(source: SourceInstance, pathLower: String): ByteArray? =
        when (source.sourceType) {
            SourceType.SMB     -> smbRepo.fetchSidecarBytes(source.id, pathLower)
            SourceType.LOCAL   -> localStorageRepo.fetchSidecarBytes(pathLower)
            SourceType.WEBDAV  -> webDavRepo.fetchSidecarBytes(source.id, pathLower)
            SourceType.GOOGLE_DRIVE -> googleDriveRepo.fetchSidecarBytes(pathLower)
            SourceType.DROPBOX -> dropboxRepo.fetchSidecarBytes(pathLower)
            else               -> null
        }

    /**
     * Removes, or marks unavailable, the cached MediaFile rows of a synced folder
     * that were not reported by the current scan.
     */
    private suspend fun reconcileFolderFiles(
        sourceType: SourceType,
        folderId: Long,
        discoveredPathsLower: Set<String>
    ) {
        // Dropbox folders are not reconciled here.
        if (sourceType == SourceType.DROPBOX) return
        // An empty LOCAL scan may be a silent read failure, so it is not reconciled.
        if (sourceType == SourceType.LOCAL && discoveredPathsLower.isEmpty()) {
            Log.d("SyncManager", "Reconcile folder $folderId: skipping empty LOCAL scan — possible silent read failure")
            return
        }
        val cached = mediaFileDao.getFilesBySyncedFolderId(folderId)
        // With nothing cached there is nothing to reconcile, so the preference is not read.
        if (cached.isEmpty()) return

        // The match is on lowercase paths, so both sides must be lowercased the same way.
        val stale = cached.filter { it.pathLower !in discoveredPathsLower }
        if (stale.isEmpty()) return

        // Only the current preference value is read; later changes do not affect this pass.
        val keepUnavailable = userPreferencesRepository.getKeepUnavailableItems.first()
        if (keepUnavailable) {
            // Mark stale files unavailable instead of deleting them.
            val allIds = cached.map { it.id }
            val staleIds = stale.map { it.id }
            // The set makes each membership check in the next filter constant-time.
            val staleIdSet = staleIds.toSet()
            // These are the ids the scan still found, which the DAO call below excludes. For
            // example, 5 cached files with 2 stale leave 3 ids here.
            val toMarkFalseIds = allIds.filter { it !in staleIdSet }
            val now = System.currentTimeMillis()
            Log.i("SyncManager", "Reconcile folder $folderId ($sourceType): marking ${staleIds.size} ghost file(s) unavailable: ${stale.map { it.filename }}")
            // This is empty only when every cached file is stale, e.g. 4 cached and 4 stale.
            if (toMarkFalseIds.isEmpty()) {
                // Every cached file is stale — mark whole folder.
                mediaFileDao.setAvailabilityByFolder(folderId, false, now)
            } else {
                // Some files were discovered: mark all others in the folder unavailable.
                mediaFileDao.markUnavailableInFolderExcept(folderId, toMarkFalseIds, now)
            }
        } else {
            Log.i("SyncManager", "Reconcile folder $folderId ($sourceType): removing ${stale.size} ghost file(s): ${stale.map { it.filename }}")
            // Only the stale rows are deleted; discovered files are left untouched.
            mediaFileDao.deleteFiles(stale)
        }
    }
}
