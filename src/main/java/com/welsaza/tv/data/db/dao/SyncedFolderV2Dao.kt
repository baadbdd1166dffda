/*
 * Room data-access interface for synced folders, each tied to a source instance by
 * sourceInstanceId. Each folder's sync cursor, last-success time and connection status are updated
 * one column group at a time.
 */
package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncedFolderV2Dao {
    @Query("UPDATE synced_folders_v2 SET lastSuccessfulSyncAt = :timestamp WHERE id = :id")
    suspend fun updateLastSuccessfulSyncAt(id: Long, timestamp: Long)

    /**
     * error defaults to null, so a call that omits it clears statusError.
     */
    @Query("UPDATE synced_folders_v2 SET connectionStatus = :status, statusUpdatedAt = :timestamp, statusError = :error WHERE id = :id")
    suspend fun updateConnectionStatus(id: Long, status: ConnectionStatus, timestamp: Long, error: String? = null)

    /**
     * With REPLACE, a folder row with the same key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(syncedFolder: SyncedFolderV2)

    @Update
    suspend fun update(syncedFolder: SyncedFolderV2)

    @Query("DELETE FROM synced_folders_v2 WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * Enabled folders of one source only, in no fixed order.
     */
    @Query("SELECT * FROM synced_folders_v2 WHERE sourceInstanceId = :sourceInstanceId AND isEnabled = 1")
    fun getEnabledFoldersForSource(sourceInstanceId: String): Flow<List<SyncedFolderV2>>

    @Query("SELECT * FROM synced_folders_v2 WHERE id = :id")
    suspend fun getById(id: Long): SyncedFolderV2?

    @Query("UPDATE synced_folders_v2 SET syncCursor = :cursor WHERE id = :id")
    suspend fun updateCursor(id: Long, cursor: String?)

    /**
     * Enabled folders across every source, in no fixed order.
     */
    @Query("SELECT * FROM synced_folders_v2 WHERE isEnabled = 1")
    fun getAllEnabledFolders(): Flow<List<SyncedFolderV2>>

    /**
     * Deletes by the entity's primary key, whereas delete takes the id directly.
     */
    @Delete
    suspend fun deleteFolder(syncedFolder: SyncedFolderV2)
}
