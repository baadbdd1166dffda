package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.Flow

@Dao
interface UserSettingsDao {
    /**
     * REPLACE deletes the conflicting row and inserts the new one, so this also works as an
     * upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(settings: UserSettings)

    /**
     * Matches by primary key and does nothing when the row is missing, unlike insert.
     */
    @Update
    suspend fun update(settings: UserSettings)

    /**
     * Emits null until a row exists for the user, then emits again on each change to
     * user_settings.
     */
    @Query("SELECT * FROM user_settings WHERE user_id = :userId LIMIT 1")
    fun getSettingsForUser(userId: String): Flow<UserSettings?>

    @Query("SELECT * FROM user_settings WHERE user_id = :userId LIMIT 1")
    suspend fun getSettingsForUserOnce(userId: String): UserSettings?
}
