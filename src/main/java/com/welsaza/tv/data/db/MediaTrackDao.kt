/*
 * Reads, upserts and deletes track rows keyed by mediaItemId, the parent media item's path;
 * deleting that parent cascades here.
 */
package com.welsaza.tv.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface MediaTrackDao {

    /**
     * kind and source are stored as name text, so kinds sort AUDIO, TEXT, VIDEO rather than
     * declaration order.
     */
    @Query("SELECT * FROM media_tracks WHERE mediaItemId = :pathLower ORDER BY kind, source, `groupIndex`, trackIndex")
    fun getTracksForMediaItem(pathLower: String): Flow<List<MediaTrack>>

    @Upsert
    suspend fun upsert(tracks: List<MediaTrack>)

    @Query("DELETE FROM media_tracks WHERE mediaItemId = :pathLower")
    suspend fun deleteTracksForMediaItem(pathLower: String)

    @Query("DELETE FROM media_tracks")
    suspend fun deleteAll()
}
