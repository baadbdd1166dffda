/*
 * Room data-access interface for a user's state row on one media item, looked up by userId and
 * mediaItemId and written whole.
 */
package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welsaza.tv.data.db.entities.MediaUserState

@Dao
interface MediaUserStateDao {
    /**
     * Returns null when the user has no state row for the item.
     */
    @Query("SELECT * FROM media_users_state WHERE userId = :userId AND mediaItemId = :mediaItemId LIMIT 1")
    suspend fun getByUserAndItem(userId: String, mediaItemId: Long): MediaUserState?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(userState: MediaUserState)

    /**
     * Just insert with REPLACE: a conflicting row is deleted and this one written, so every column
     * comes from the passed object.
     */
    suspend fun upsert(userState: MediaUserState) = insert(userState)
}
