/*
 * Room queue of Trakt scrobble events: read oldest first, insert, delete one or all, and count
 * retry attempts per event.
 */
package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.welsaza.tv.data.db.entities.TraktScrobbleEvent

@Dao
interface TraktScrobbleEventDao {
    /**
     * Ascending timestamp puts the oldest event first.
     */
    @Query("SELECT * FROM trakt_scrobble_events ORDER BY timestamp ASC")
    suspend fun getAll(): List<TraktScrobbleEvent>

    @Insert
    suspend fun insert(event: TraktScrobbleEvent): Long

    @Query("DELETE FROM trakt_scrobble_events WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM trakt_scrobble_events")
    suspend fun deleteAll()

    /**
     * Increments in SQL without a prior read; an unknown id changes nothing.
     */
    @Query("UPDATE trakt_scrobble_events SET attempt_count = attempt_count + 1 WHERE id = :id")
    suspend fun incrementAttempt(id: Long)
}
