/*
 * Room data-access interface for media_files rows, the files behind each media item. Most reads
 * skip rows whose state is DELETED but keep rows with a NULL state. Several availability methods
 * move rows between ACTIVE and UNAVAILABLE by source or synced folder and stamp missingSince. The
 * track-probe queries pick files for track extraction and find completed files that have no
 * INTERNAL rows in media_tracks_v2, and the cleanup methods reassign files between items or remove
 * them.
 */
package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welsaza.tv.data.db.entities.FetchState
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaSource
import kotlinx.coroutines.flow.Flow

@Dao
interface MediaFileDao {

    /**
     * With ABORT, a conflicting key throws rather than overwriting. On success the new row id is
     * returned.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(mediaFile: com.welsaza.tv.data.db.entities.MediaFile): Long

    /**
     * With REPLACE, SQLite deletes the conflicting row and inserts this one, so no column survives
     * from the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(mediaFile: com.welsaza.tv.data.db.entities.MediaFile)

    @Update
    suspend fun update(mediaFile: com.welsaza.tv.data.db.entities.MediaFile)

    // ── Filtered queries (exclude deleted) ──

    @Query("SELECT COUNT(*) FROM media_files WHERE mediaItemId = :mediaItemId AND (state IS NULL OR state != 'DELETED')")
    suspend fun countByMediaItemId(mediaItemId: Long): Int

    /**
     * Emits the id of the non-deleted file with the highest qualityScore, or null when the item
     * has none. The flow re-emits whenever media_files changes.
     */
    @Query("SELECT id FROM media_files WHERE mediaItemId = :mediaItemId AND (state IS NULL OR state != 'DELETED') ORDER BY qualityScore DESC LIMIT 1")
    fun observePrimaryFileId(mediaItemId: Long): Flow<Long?>

    /**
     * Finds MOVIE items whose non-deleted, selected-folder files look like a flat folder of
     * episodes: more than one such file, and more than one of them a video whose lowercased name
     * matches the GLOB (an s, two digits, anything, an e, a digit). For example, Show.S01E01.mkv
     * and Show.S01E02.mkv, both video/x-matroska, count 2 and the item is reported. A name like
     * s1e1 has one digit after the s and does not match. packName is the name of one file from the
     * group.
     */
    @Query(
        """
        SELECT i.id AS itemId,
               f.name AS packName,
               COUNT(f.id) AS fileCount
        FROM media_items i
        INNER JOIN media_files f ON f.mediaItemId = i.id
            AND (f.state IS NULL OR f.state != 'DELETED')
            AND f.fromSelectedFolder = 1
        WHERE i.type = 'MOVIE'
        GROUP BY i.id
        HAVING COUNT(f.id) > 1
           AND COUNT(DISTINCT CASE
                WHEN lower(f.mimeType) LIKE 'video/%'
                 AND lower(f.name) GLOB '*[sS][0-9][0-9]*[eE][0-9]*'
                THEN f.id
           END) > 1
        """,
    )
    suspend fun findMovieItemsWithFlatEpisodePacks(): List<FlatEpisodePackSuspect>

    /**
     * Best qualityScore first. getFilesByItemId runs the same query once instead of as a flow.
     */
    @Query("SELECT * FROM media_files WHERE mediaItemId = :mediaItemId AND (state IS NULL OR state != 'DELETED') ORDER BY qualityScore DESC")
    fun observeFilesByItemId(mediaItemId: Long): Flow<List<com.welsaza.tv.data.db.entities.MediaFile>>

    @Query("SELECT * FROM media_files WHERE mediaItemId = :mediaItemId AND (state IS NULL OR state != 'DELETED') ORDER BY qualityScore DESC")
    suspend fun getFilesByItemId(mediaItemId: Long): List<com.welsaza.tv.data.db.entities.MediaFile>

    // ── Source operations ──

    @Query("SELECT * FROM media_files WHERE sourceInstanceId = :sourceInstanceId AND (state IS NULL OR state != 'DELETED')")
    suspend fun getFilesBySourceInstanceId(sourceInstanceId: String): List<com.welsaza.tv.data.db.entities.MediaFile>

    @Query("SELECT * FROM media_files WHERE source = :source AND (state IS NULL OR state != 'DELETED')")
    suspend fun getFilesBySource(source: MediaSource): List<com.welsaza.tv.data.db.entities.MediaFile>

    @Query("SELECT * FROM media_files WHERE syncedFolderId = :folderId AND (state IS NULL OR state != 'DELETED')")
    suspend fun getFilesBySyncedFolderId(folderId: Long): List<com.welsaza.tv.data.db.entities.MediaFile>

    // ── Probe/track operations ──

    @Query("DELETE FROM media_files WHERE pathLower = :pathLower")
    suspend fun deleteByPathLower(pathLower: String)

    /**
     * Hard-deletes this source's Dropbox rows whose syncedFolderId is not an enabled folder of the
     * same source, such as files of a disabled folder. For a row with a NULL syncedFolderId, NOT
     * IN yields NULL, so the row is kept.
     */
    @Query("DELETE FROM media_files WHERE sourceInstanceId = :sourceInstanceId AND source = 'Dropbox' AND syncedFolderId NOT IN (SELECT id FROM synced_folders_v2 WHERE sourceInstanceId = :sourceInstanceId AND isEnabled = 1)")
    suspend fun deleteDropboxFilesOutsideSelectedFolders(sourceInstanceId: String)

    /**
     * Filters on lastProbeState, a different column from the trackProbeState used elsewhere in
     * this file, and returns deleted rows too.
     */
    @Query("SELECT * FROM media_files WHERE lastProbeState = :state")
    suspend fun getFilesWithProbeFetchState(state: FetchState): List<com.welsaza.tv.data.db.entities.MediaFile>

    /**
     * Only FAILED goes back to PENDING, so every failed probe of the source is queued
     * again. Rows in other states are untouched.
     */
    @Query("UPDATE media_files SET trackProbeState = 'PENDING' WHERE sourceInstanceId = :sourceId AND trackProbeState = 'FAILED'")
    suspend fun resetFailedTrackProbeStateBySource(sourceId: String)

    /**
     * Picks files queued for track extraction: PENDING, from Dropbox or Webdav, not deleted, and
     * from a selected folder. resetFailedTrackProbeStateBySource feeds FAILED rows back into this
     * set.
     */
    @Query("SELECT * FROM media_files WHERE trackProbeState = 'PENDING' AND source IN ('Dropbox', 'Webdav') AND (state IS NULL OR state != 'DELETED') AND fromSelectedFolder = 1")
    suspend fun getFilesNeedingTrackExtraction(): List<com.welsaza.tv.data.db.entities.MediaFile>

    /**
     * Lists files marked COMPLETE that have no INTERNAL rows in media_tracks_v2, for example after
     * MediaTrackV2Dao.deleteAll. No DELETED filter is applied here.
     */
    @Query(
        """
        SELECT mf.*
        FROM media_files mf
        WHERE mf.trackProbeState = 'COMPLETE'
        AND mf.fromSelectedFolder = 1
        AND NOT EXISTS (
            SELECT 1
            FROM media_tracks_v2 mt
            WHERE mt.mediaFileId = mf.id
              AND mt.source = 'INTERNAL'
        )
        """,
    )
    suspend fun getFilesMissingInternalTracks(): List<com.welsaza.tv.data.db.entities.MediaFile>

    /**
     * Returns every row, deleted ones included.
     */
    @Query("SELECT * FROM media_files")
    suspend fun getAllOnce(): List<com.welsaza.tv.data.db.entities.MediaFile>

    // ── State queries for cleanup ──

    @Query("SELECT * FROM media_files WHERE id = :id")
    suspend fun getById(id: Long): com.welsaza.tv.data.db.entities.MediaFile?

    @Query("SELECT * FROM media_files WHERE pathLower = :pathLower")
    suspend fun getByPathLower(pathLower: String): com.welsaza.tv.data.db.entities.MediaFile?

    @Query("UPDATE media_files SET state = 'UNAVAILABLE', missingSince = :now WHERE sourceInstanceId = :sourceId AND state != 'DELETED'")
    suspend fun markUnavailableBySource(sourceId: String, now: Long)

    /**
     * Only rows currently UNAVAILABLE go back to ACTIVE, with missingSince cleared. isAvailable is
     * not touched here; updateAvailabilityBySource sets it.
     */
    @Query("UPDATE media_files SET state = 'ACTIVE', missingSince = NULL WHERE sourceInstanceId = :sourceId AND state = 'UNAVAILABLE'")
    suspend fun markAvailableBySource(sourceId: String)

    /**
     * Changes only the isAvailable flag, for every row of the source including deleted ones. State
     * and missingSince stay as they were.
     */
    @Query("UPDATE media_files SET isAvailable = :available WHERE sourceInstanceId = :sourceId")
    suspend fun updateAvailabilityBySource(sourceId: String, available: Boolean)

    @Query("UPDATE media_files SET isAvailable = :available WHERE syncedFolderId = :folderId")
    suspend fun updateAvailabilityByFolder(folderId: Long, available: Boolean)

    /**
     * Keeps isAvailable, state and missingSince in step for one folder's Dropbox files. True gives
     * ACTIVE with missingSince NULL; false gives UNAVAILABLE stamped with now. The test state !=
     * 'DELETED' is not true for a NULL state, so those rows are skipped.
     */
    @Query(
        """
        UPDATE media_files
        SET isAvailable = :available,
            state = CASE WHEN :available = 1 THEN 'ACTIVE' ELSE 'UNAVAILABLE' END,
            missingSince = CASE WHEN :available = 1 THEN NULL ELSE :now END
        WHERE syncedFolderId = :folderId AND source = 'Dropbox' AND state != 'DELETED'
        """,
    )
    suspend fun setAvailabilityByFolder(folderId: Long, available: Boolean, now: Long)

    /**
     * Marks every Dropbox file of the folder unavailable except the ids in keepIds, leaving
     * DELETED rows alone. An empty keepIds marks all matching files.
     */
    @Query(
        """
        UPDATE media_files
        SET isAvailable = 0,
            state = 'UNAVAILABLE',
            missingSince = :now
        WHERE syncedFolderId = :folderId
          AND source = 'Dropbox'
          AND state != 'DELETED'
          AND id NOT IN (:keepIds)
        """,
    )
    suspend fun markUnavailableInFolderExcept(folderId: Long, keepIds: List<Long>, now: Long)

    /**
     * Moves a single file to another item.
     */
    @Query("UPDATE media_files SET mediaItemId = :newMediaItemId WHERE id = :fileId")
    suspend fun updateMediaItemId(fileId: Long, newMediaItemId: Long)

    /**
     * Moves every file of one item, deleted ones too, to another item, leaving the first item with
     * no files.
     */
    @Query("UPDATE media_files SET mediaItemId = :toMediaItemId WHERE mediaItemId = :fromMediaItemId")
    suspend fun reassignFiles(fromMediaItemId: Long, toMediaItemId: Long)

    /**
     * Deletes rows by primary key.
     */
    @Delete
    suspend fun deleteFiles(files: List<com.welsaza.tv.data.db.entities.MediaFile>)


    /**
     * Room fills this from the itemId, packName and fileCount aliases of
     * findMovieItemsWithFlatEpisodePacks.
     */
    data class FlatEpisodePackSuspect(
        val itemId: Long,
        val packName: String,
        val fileCount: Int,
    )
}
