/*
 * Room data-access interface for configured source instances keyed by a string id. It covers
 * whole-row writes, single-column updates for the enabled, saved-links and connection-status
 * fields, and live or one-shot reads.
 */
package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import kotlinx.coroutines.flow.Flow

@Dao
interface SourceInstanceDao {
    /**
     * With REPLACE, an instance with the same key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(sourceInstance: SourceInstance)

    @Update
    suspend fun update(sourceInstance: SourceInstance)

    @Query("UPDATE source_instances SET includeSavedLinks = :enabled WHERE id = :id")
    suspend fun updateIncludeSavedLinks(id: String, enabled: Boolean)

    /**
     * Enabled instances only, ordered by type and then displayName.
     */
    @Query("SELECT * FROM source_instances WHERE isEnabled = 1 ORDER BY type, displayName")
    fun getEnabledSources(): Flow<List<SourceInstance>>

    @Query("SELECT * FROM source_instances WHERE id = :id")
    suspend fun getSourceById(id: String): SourceInstance?

    suspend fun getById(id: String): SourceInstance? = getSourceById(id)

    @Query("UPDATE source_instances SET isEnabled = :isEnabled WHERE id = :id")
    suspend fun updateIsEnabled(id: String, isEnabled: Boolean)

    @Query("SELECT * FROM source_instances")
    fun getAllSources(): Flow<List<SourceInstance>>

    @Query("SELECT * FROM source_instances")
    suspend fun getAllOnce(): List<SourceInstance>

    /**
     * error defaults to null, so a call that omits it clears any earlier statusError.
     */
    @Query("UPDATE source_instances SET connectionStatus = :status, statusUpdatedAt = :timestamp, statusError = :error WHERE id = :id")
    suspend fun updateConnectionStatus(id: String, status: ConnectionStatus, timestamp: Long, error: String? = null)

    /**
     * Removes only the instance row; this query does not touch files tied to it through
     * sourceInstanceId.
     */
    @Query("DELETE FROM source_instances WHERE id = :id")
    suspend fun delete(id: String)
}
