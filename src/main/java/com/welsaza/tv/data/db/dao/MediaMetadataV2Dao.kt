/*
 * Room data-access interface for media_metadata_v2 rows looked up by mediaItemId, with whole-row
 * writes, a fetch-timestamp update and a live row count.
 */
package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import kotlinx.coroutines.flow.Flow

@Dao
interface MediaMetadataV2Dao {
    /**
     * Updates nothing when the item has no metadata row yet.
     */
    @Query("UPDATE media_metadata_v2 SET lastFetchedAt = :timestamp WHERE mediaItemId = :mediaItemId")
    suspend fun updateFetchTimestamp(mediaItemId: Long, timestamp: Long)

    @Query("SELECT COUNT(*) FROM media_metadata_v2")
    fun observeMetadataCount(): Flow<Int>

    /**
     * A conflicting row is deleted and replaced whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(metadata: MediaMetadataV2)

    @Query("SELECT * FROM media_metadata_v2 WHERE mediaItemId = :mediaItemId")
    suspend fun getById(mediaItemId: Long): MediaMetadataV2?
}
