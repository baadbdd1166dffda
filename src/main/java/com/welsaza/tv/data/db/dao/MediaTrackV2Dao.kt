/*
 * Room data-access interface for media_tracks_v2, the stream tracks found in each media file. Each
 * track is tagged with a TrackSource, so one source's tracks for a file can be cleared with
 * deleteTracksBySource and rewritten with upsert without touching the others. Reads list a file's
 * or an item's tracks ordered by trackType, then trackIndex.
 */
package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackSource
import kotlinx.coroutines.flow.Flow

@Dao
interface MediaTrackV2Dao {
    /**
     * With REPLACE, any row that conflicts on a key is swapped out for the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(tracks: List<MediaTrackV2>)

    /**
     * Removes only the given source's tracks for the file; tracks from other sources stay.
     */
    @Query("DELETE FROM media_tracks_v2 WHERE mediaFileId = :mediaFileId AND source = :source")
    suspend fun deleteTracksBySource(mediaFileId: Long, source: TrackSource)

    @Update
    suspend fun update(track: MediaTrackV2)

    /**
     * Clears the tracks of every file. Afterwards, getFilesMissingInternalTracks returns every
     * COMPLETE file from a selected folder.
     */
    @Query("DELETE FROM media_tracks_v2")
    suspend fun deleteAll()

    @Query("SELECT * FROM media_tracks_v2 WHERE mediaFileId = :mediaFileId ORDER BY trackType, trackIndex")
    fun observeTracksForFile(mediaFileId: Long): Flow<List<MediaTrackV2>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(track: MediaTrackV2)

    @Query("SELECT COUNT(*) FROM media_tracks_v2 WHERE mediaFileId = :mediaFileId AND source = :source")
    suspend fun countTracksBySource(mediaFileId: Long, source: TrackSource): Int

    @Query("DELETE FROM media_tracks_v2 WHERE mediaFileId = :mediaFileId")
    suspend fun deleteTracksForFile(mediaFileId: Long)

    @Query("SELECT COUNT(*) FROM media_tracks_v2 WHERE mediaFileId = :mediaFileId")
    suspend fun getTrackCountForFile(mediaFileId: Long): Int

    @Query("SELECT * FROM media_tracks_v2 WHERE mediaFileId = :mediaFileId ORDER BY trackType, trackIndex")
    suspend fun getTracksForFileOnce(mediaFileId: Long): List<MediaTrackV2>

    /**
     * Reads by the track's own mediaItemId column, so tracks from all of the item's files come
     * back together.
     */
    @Query("SELECT * FROM media_tracks_v2 WHERE mediaItemId = :mediaItemId ORDER BY trackType, trackIndex")
    suspend fun getTracksForMediaItemOnce(mediaItemId: Long): List<MediaTrackV2>

    @Query("SELECT * FROM media_tracks_v2 WHERE mediaItemId = :mediaItemId ORDER BY trackType, trackIndex")
    fun observeTracksForMediaItem(mediaItemId: Long): Flow<List<MediaTrackV2>>
}
