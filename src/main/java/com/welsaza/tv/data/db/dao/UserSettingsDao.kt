/*
 * Room access to per-user settings rows keyed by user id: writes go through insert or update, and
 * reads come either as one-shot values or as Flows that re-emit whenever the table changes.
 */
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
     * REPLACE deletes any row conflicting on a unique key and inserts this one, so it works as an
     * upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(settings: UserSettings)

    @Update
    suspend fun update(settings: UserSettings)

    /**
     * LIMIT 1 picks a single row if several share a user id; emits null while none exists.
     */
    @Query("SELECT * FROM user_settings WHERE user_id = :userId LIMIT 1")
    fun getSettingsForUser(userId: String): Flow<UserSettings?>

    /**
     * Suspending single read for callers that want the current value rather than updates.
     */
    @Query("SELECT * FROM user_settings WHERE user_id = :userId LIMIT 1")
    suspend fun getSettingsForUserOnce(userId: String): UserSettings?

    fun observeSettingsForUser(userId: String): Flow<UserSettings?> = getSettingsForUser(userId)

    /**
     * This and the next two aliases return the same Flow as getSettingsForUser.
     */
    fun observeByUserId(userId: String): Flow<UserSettings?> = getSettingsForUser(userId)

    fun observeSettings(userId: String): Flow<UserSettings?> = getSettingsForUser(userId)

    fun observeUserSettings(userId: String): Flow<UserSettings?> = getSettingsForUser(userId)

    /**
     * The admin's settings, for when no user is active; emits null while no admin has a row.
     */
    @Query("SELECT s.* FROM user_settings s INNER JOIN user u ON u.id = s.userId WHERE u.isAdmin = 1 LIMIT 1")
    fun getCurrentSettings(): Flow<UserSettings?>
}
