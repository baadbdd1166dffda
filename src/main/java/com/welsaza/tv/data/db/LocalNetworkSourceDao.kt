/*
 * Room access to the local_network_options table: one-shot suspend reads, a Flow that emits again
 * whenever the table changes, inserts, single-row deletes and a full clear.
 */
package com.welsaza.tv.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LocalNetworkSourceDao {
    @Query("SELECT * FROM local_network_options")
    suspend fun getAll(): List<LocalNetworkSourceEntity>

    @Query("SELECT * FROM local_network_options")
    fun getAllFlow(): Flow<List<LocalNetworkSourceEntity>>

    /**
     * The entity has no unique rule on ipAddress, so several rows may share one IP, and LIMIT 1
     * returns only one of them.
     */
    @Query("SELECT * FROM local_network_options WHERE ipAddress = :ip LIMIT 1")
    suspend fun getByIp(ip: String): LocalNetworkSourceEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(source: LocalNetworkSourceEntity): Long

    @Delete
    suspend fun delete(source: LocalNetworkSourceEntity)

    @Query("DELETE FROM local_network_options")
    suspend fun deleteAll()
}
