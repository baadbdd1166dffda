/*
 * Gives the app one singleton for reading, creating, toggling and deleting media sources and their
 * synced folders. Most methods pass straight through to a DAO call. The two source flows are
 * created once, when the singleton is built, and the same Flow objects are handed to every caller.
 * Deleting a source also clears that source's pending sync entries in user preferences.
 */
package com.welsaza.tv.data.repository

import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class MediaSourceRepository @Inject constructor(
    private val sourceInstanceDao: SourceInstanceDao,
    private val syncedFolderV2Dao: SyncedFolderV2Dao,
    private val userPreferencesRepository: UserPreferencesRepository
) {
    val enabledSources: Flow<List<SourceInstance>> = sourceInstanceDao.getEnabledSources()
    val allSources: Flow<List<SourceInstance>> = sourceInstanceDao.getAllSources()

    suspend fun getSourceById(id: String): SourceInstance? = sourceInstanceDao.getSourceById(id)

    suspend fun addSourceInstance(sourceInstance: SourceInstance) {
        sourceInstanceDao.insert(sourceInstance)
    }

    /**
     * Each create method builds an instance with a fixed id ("realdebrid", "torbox" and so on), so
     * every call for a provider targets the same row. What a second call does to the stored row
     * depends on how the DAO's insert treats an existing id.
     */
    suspend fun createRealDebridSource(): SourceInstance {
        val instance = SourceInstance(
            id = "realdebrid",
            sourceType = SourceType.REALDEBRID,
            displayName = "Real-Debrid"
        )
        sourceInstanceDao.insert(instance)
        return instance
    }

    suspend fun createTorboxSource(): SourceInstance {
        val instance = SourceInstance(
            id = "torbox",
            sourceType = SourceType.TORBOX,
            displayName = "TorBox"
        )
        sourceInstanceDao.insert(instance)
        return instance
    }

    suspend fun createAlldebridSource(): SourceInstance {
        val instance = SourceInstance(
            id = "alldebrid",
            sourceType = SourceType.ALLDEBRID,
            displayName = "AllDebrid"
        )
        sourceInstanceDao.insert(instance)
        return instance
    }

    suspend fun createPremiumizeSource(): SourceInstance {
        val instance = SourceInstance(
            id = "premiumize",
            sourceType = SourceType.PREMIUMIZE,
            displayName = "Premiumize"
        )
        sourceInstanceDao.insert(instance)
        return instance
    }

    suspend fun createGoogleDriveSource(): SourceInstance {
        val instance = SourceInstance(
            id = "googledrive",
            sourceType = SourceType.GOOGLE_DRIVE,
            displayName = "Google Drive"
        )
        sourceInstanceDao.insert(instance)
        return instance
    }

    /**
     * Pending sync entries for the id are removed before the source row. If that first call
     * throws, the row is not deleted.
     */
    suspend fun deleteSourceInstance(id: String) {
        userPreferencesRepository.removePendingSyncForSource(id)
        sourceInstanceDao.delete(id)
    }

    /**
     * Delegates to the DAO's enabled-folders query, so a folder the caller adds or keeps disabled
     * may not show up here.
     */
    fun getFoldersForSource(sourceInstanceId: String): Flow<List<SyncedFolderV2>> {
        return syncedFolderV2Dao.getEnabledFoldersForSource(sourceInstanceId)
    }

    suspend fun addSyncedFolder(folder: SyncedFolderV2) {
        syncedFolderV2Dao.insert(folder)
    }

    /**
     * Uses the same insert call as addSyncedFolder. Whether an existing folder is replaced
     * therefore rests entirely on the DAO's insert behaviour.
     */
    suspend fun updateSyncedFolder(folder: SyncedFolderV2) {
        syncedFolderV2Dao.insert(folder)
    }

    suspend fun deleteSyncedFolder(id: Long) {
        syncedFolderV2Dao.delete(id)
    }

    suspend fun updateSyncState(folderId: Long, cursor: String?, syncStateJson: String) {
        // Sync state is not persisted to the DB; this is a no-op
    }

    /**
     * The error defaults to null, so callers reporting a success can omit it and pass only the
     * status and timestamp.
     */
    suspend fun updateSourceConnectionStatus(id: String, status: ConnectionStatus, timestamp: Long, error: String? = null) {
        sourceInstanceDao.updateConnectionStatus(id, status, timestamp, error)
    }

    suspend fun setSourceEnabled(id: String, enabled: Boolean) {
        sourceInstanceDao.updateIsEnabled(id, enabled)
    }

    suspend fun setIncludeSavedLinks(id: String, enabled: Boolean) {
        sourceInstanceDao.updateIncludeSavedLinks(id, enabled)
    }
}
