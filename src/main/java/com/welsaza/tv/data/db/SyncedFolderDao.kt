/*
 * Room access to synced_folders, one row per path holding a source and an optional cursor. Reads
 * return rows sorted by path, as a live Flow or a one-off list. Cursors can be set for one path or
 * cleared for every row at once.
 */
package com.welsaza.tv.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * DAO pour la gestion des dossiers synchronisés.
 */
@Dao
interface SyncedFolderDao {

    @Query("SELECT * FROM synced_folders ORDER BY path ASC")
    fun getAll(): Flow<List<SyncedFolderEntity>>

    @Query("SELECT * FROM synced_folders ORDER BY path ASC")
    suspend fun getAllOnce(): List<SyncedFolderEntity>

    /**
     * REPLACE overwrites any row with the same path, including its stored cursor.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(folder: SyncedFolderEntity)

    @Delete
    suspend fun delete(folder: SyncedFolderEntity)

    @Query("DELETE FROM synced_folders")
    suspend fun deleteAll()

    /**
     * LIKE matches at the start, so "/a" also deletes "/ab"; % or _ inside prefix act as
     * wildcards.
     */
    @Query("DELETE FROM synced_folders WHERE path LIKE :prefix || '%'")
    suspend fun deleteByPathPrefix(prefix: String)

    @Query("SELECT COUNT(*) FROM synced_folders")
    suspend fun count(): Int

    @Query("UPDATE synced_folders SET cursor = :cursor WHERE path = :path")
    suspend fun updateCursor(path: String, cursor: String)

    @Query("UPDATE synced_folders SET cursor = NULL")
    suspend fun clearAllCursors()

    @Query("SELECT * FROM synced_folders WHERE source = :source ORDER BY path ASC")
    fun getAllBySource(source: MediaSource): Flow<List<SyncedFolderEntity>>
}
