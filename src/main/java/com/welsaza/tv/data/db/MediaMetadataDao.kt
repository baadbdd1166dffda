/*
 * Runs every query on media_metadata: bulk upserts, column-targeted updates for playback,
 * favourites, TMDB ids and availability, deletes by source, path or folder, and the list reads
 * behind library and home rows. Most reads keep only rows with is_available = 1, so clearing the
 * flag hides a row without deleting it, and updateAvailability can set it back. Single-row updates
 * find their row by path_lower. In deleteByFolderPath, "/Movies" removes "/movies" and
 * "/movies/a.mkv", because the prefix matches and the next character is "/", but it keeps
 * "/moviesx/b.mkv".
 */
package com.welsaza.tv.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MediaMetadataDao {
    /**
     * On a key conflict, REPLACE swaps in the whole incoming row, so playback, favourite and
     * override columns take whatever the new entity carries.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entities: List<MediaMetadataEntity>)

    @Query("SELECT * FROM media_metadata ORDER BY filename_lower ASC")
    fun getAllMediaFlow(): Flow<List<MediaMetadataEntity>>

    @Query("SELECT * FROM media_metadata WHERE source = :source AND is_available = 1")
    suspend fun getAllBySource(source: MediaSource): List<MediaMetadataEntity>

    // Flow variant: source IN (...) with is_available = 1
    @Query("SELECT * FROM media_metadata WHERE source IN (:sources) AND is_available = 1 ORDER BY filename_lower ASC")
    fun getAllBySources(sources: List<MediaSource>): Flow<List<MediaMetadataEntity>>

    @Query("SELECT * FROM media_metadata ORDER BY filename_lower ASC")
    suspend fun getAll(): List<MediaMetadataEntity>

    /**
     * The argument is compared as given, with no lower() applied here, so callers must pass the
     * path already lowercased.
     */
    @Query("SELECT * FROM media_metadata WHERE path_lower = :pathLower LIMIT 1")
    suspend fun getByPath(pathLower: String): MediaMetadataEntity?

    @Query("SELECT * FROM media_metadata WHERE path_lower = :path LIMIT 1")
    fun observeByPath(path: String): Flow<MediaMetadataEntity?>

    @Query("SELECT COUNT(*) FROM media_metadata")
    fun getMetadataCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM media_metadata")
    fun getLibraryCount(): Flow<Int>

    @Query("DELETE FROM media_metadata")
    suspend fun deleteAll()

    @Query("DELETE FROM media_metadata WHERE source = :source")
    suspend fun deleteBySource(source: MediaSource)

    // Removes every item at or inside the given folder path
    @Query("DELETE FROM media_metadata WHERE path_lower = lower(:folderPath) OR (substr(path_lower, 1, length(:folderPath)) = lower(:folderPath) AND (substr(:folderPath, -1) = '/' OR substr(path_lower, length(:folderPath) + 1, 1) = '/'))")
    suspend fun deleteByFolderPath(folderPath: String)

    /**
     * This clears the flag on every row, and the rows then drop out of each read here that
     * requires is_available = 1 until updateAvailability sets them back.
     */
    @Query("UPDATE media_metadata SET is_available = 0")
    suspend fun markAllAsUnavailable()

    /**
     * The values are compared to path_lower directly, and an empty list matches no rows.
     */
    @Query("DELETE FROM media_metadata WHERE path_lower IN (:paths)")
    suspend fun deleteByPaths(paths: List<String>)

    /**
     * Both NULL and an empty string count as having no TMDB id.
     */
    @Query("SELECT * FROM media_metadata WHERE tmdb_id IS NULL OR tmdb_id = '' ORDER BY filename_lower ASC")
    suspend fun getItemsWithoutTmdbId(): List<MediaMetadataEntity>

    /**
     * NOT flips 1 to 0 and 0 to 1 in one statement without a prior read; a NULL value stays NULL.
     */
    @Query("UPDATE media_metadata SET is_favourite = NOT is_favourite WHERE path_lower = :pathLower")
    suspend fun toggleFavourite(pathLower: String)

    // Logic to update duration explicitly
    @Query("UPDATE media_metadata SET duration_ms = :durationMs WHERE path_lower = :pathLower")
    suspend fun updateDuration(pathLower: String, durationMs: Long)

    // Updates resume position and last-played time together
    @Query("UPDATE media_metadata SET playback_ms = :newResumeMs, last_played = :newLastPlayedMillis WHERE path_lower = :pathLower")
    suspend fun updatePlayback(pathLower: String, newResumeMs: Long, newLastPlayedMillis: Long)

    /**
     * This writes the resume point, duration and play time in one statement, so no reader sees one
     * changed without the others.
     */
    @Query("UPDATE media_metadata SET playback_ms = :resumeMs, duration_ms = :durationMs, last_played = :playedAt WHERE path_lower = :pathLower")
    suspend fun updatePlaybackWithDuration(pathLower: String, resumeMs: Long, durationMs: Long, playedAt: Long)

    // Focused updates to avoid touching other columns
    @Query("UPDATE media_metadata SET tmdb_id = :showId, episode_id = :episodeId, season = :season, episode = :episode, tmdb_id_source = :source WHERE path_lower = :pathLower")
    suspend fun updateEpisodeOverride(pathLower: String, showId: Int, episodeId: Int, season: Int, episode: Int, source: TmdbIdSource)

    /**
     * This sets only tmdb_id and its source, leaving season, episode and episode_id as they were,
     * unlike updateEpisodeOverride.
     */
    @Query("UPDATE media_metadata SET tmdb_id = :tmdbId, tmdb_id_source = :tmdbIdSource WHERE path_lower = :pathLower")
    suspend fun updateTmdbIdOverride(pathLower: String, tmdbId: Int, tmdbIdSource: TmdbIdSource)

    @Query("UPDATE media_metadata SET last_fetched_timestamp = :timestamp WHERE path_lower = :pathLower")
    suspend fun updateLastFetchedTimestamp(pathLower: String, timestamp: Long)

    /**
     * One statement sets the flag for every listed path; paths without a row are ignored.
     */
    @Query("UPDATE media_metadata SET is_available = :isAvailable WHERE path_lower IN (:pathLowers)")
    suspend fun updateAvailability(pathLowers: List<String>, isAvailable: Boolean)

    /**
     * created_at drives the order of getRecentlyAddedEpisodes, observeRecentlyWatched and
     * getLatestAdded, so changing it moves the row in those lists.
     */
    @Query("UPDATE media_metadata SET created_at = :createdAt WHERE path_lower = :pathLower")
    suspend fun updateCreatedAt(pathLower: String, createdAt: Long)

    /**
     * This keeps rows that have a resume point, are not TV and are under 95% watched. With
     * duration_ms 100000, a playback_ms of 94999 stays and 95000 drops out. A NULL duration skips
     * that test, and the five most recently played rows come back.
     */
    @Query("SELECT * FROM media_metadata WHERE playback_ms IS NOT NULL AND playback_ms > 0 AND is_available = 1 AND video_type != 'TV' AND (duration_ms IS NULL OR playback_ms < duration_ms * 0.95) ORDER BY last_played DESC LIMIT 5")
    suspend fun getContinueWatching(): List<MediaMetadataEntity>

    /**
     * Any type other than TV counts, including UNKNOWN; a NULL video_type fails the != test and is
     * left out.
     */
    @Query("SELECT * FROM media_metadata WHERE video_type != 'TV' AND source IN (:sources) AND is_available = 1 ORDER BY to_lower_date DESC LIMIT :limit")
    fun getRecentlyAddedMovies(limit: Int, sources: List<MediaSource>): Flow<List<MediaMetadataEntity>>

    /**
     * Sorting on playback_ms IS NOT NULL DESC puts rows with any playback value first, including
     * 0. Each of the two groups then runs newest created_at first.
     */
    @Query("SELECT * FROM media_metadata WHERE video_type IN ('TV', 'MOVIE') AND source IN (:sources) AND is_available = 1 ORDER BY playback_ms IS NOT NULL DESC, created_at DESC LIMIT :limit")
    fun getRecentlyAddedEpisodes(limit: Int, sources: List<MediaSource>): Flow<List<MediaMetadataEntity>>


    /**
     * This keeps TV or MOVIE rows that have a TMDB_ID, newest CREATED_AT first.
     */
    @Query("""
        SELECT * FROM media_metadata 
        WHERE source IN (:sources) 
        AND is_available = 1 
        AND (
            VIDEO_TYPE = 'TV' AND TMDB_ID IS NOT NULL
            OR (VIDEO_TYPE = 'MOVIE' AND TMDB_ID IS NOT NULL)
        )
        ORDER BY CREATED_AT DESC 
        LIMIT :limit
    """)
    fun observeRecentlyWatched(limit: Int, sources: List<MediaSource>): Flow<List<MediaMetadataEntity>>

    // Distinct show series (returns one per show).
    @Query("""
        SELECT * FROM media_metadata 
        WHERE (VIDEO_TYPE = 'TV' OR VIDEO_TYPE = 'MOVIE') 
        AND source IN (:sources) 
        AND is_available = 1 
        AND SHOW_TMDB_ID IS NOT NULL
        GROUP BY SHOW_TMDB_ID
        ORDER BY VIDEO_TYPE DESC, SHOW_TITLE_LOWER ASC
    """)
    /**
     * SQLite allows SELECT * beside GROUP BY and takes the bare columns from one row of each
     * SHOW_TMDB_ID group, so which row stands for a show is not fixed. VIDEO_TYPE DESC puts 'TV'
     * groups before 'MOVIE' ones, then sorts by lowercased show title.
     */
    fun getDistinctTvShowSeries(sources: List<MediaSource>): Flow<List<MediaMetadataEntity>>

    // Latest added (created_at): non-TV items always, episodes only when a sibling
    // episode of the same show and source has playback_ms set.
    @Query("""
        SELECT * FROM media_metadata AS m
        WHERE is_available = 1
        AND (
            m.VIDEO_TYPE != 'TV'
            OR EXISTS (
                SELECT 1 FROM media_metadata AS sibling
                WHERE sibling.SHOW_TMDB_ID = m.SHOW_TMDB_ID
                AND sibling.source = m.source
                AND sibling.playback_ms IS NOT NULL
                AND sibling.playback_ms > 0
            )
        )
        ORDER BY CREATED_AT DESC
        LIMIT :limit
    """)
    /**
     * No source filter applies here. A TV row with a NULL SHOW_TMDB_ID never finds a sibling,
     * because = with NULL is never true, so that row is left out.
     */
    suspend fun getLatestAdded(limit: Int): List<MediaMetadataEntity>
    
    @Query("SELECT * FROM media_metadata WHERE is_favourite = 1 AND is_available = 1 ORDER BY to_lower_date DESC")
    fun getHiddenItems(): Flow<List<MediaMetadataEntity>>

    // Filtered versions with discriminator
    @Query("SELECT * FROM media_metadata WHERE (video_type IN ('MOVIE', 'UNKNOWN')) AND source IN (:sources) AND is_available = 1 ORDER BY to_lower_date DESC")
    fun getMovies(sources: List<MediaSource>): Flow<List<MediaMetadataEntity>>

    /**
     * A row with a NULL video_type matches neither this query nor getMovies.
     */
    @Query("SELECT * FROM media_metadata WHERE video_type = 'TV' AND source IN (:sources) AND is_available = 1 ORDER BY to_lower_date DESC")
    fun getTvShows(sources: List<MediaSource>): Flow<List<MediaMetadataEntity>>

    // TV episodes for the TV screen
    @Query("SELECT * FROM media_metadata WHERE video_type = 'TV' AND source IN (:sources) AND is_available = 1 ORDER BY to_lower_date DESC")
    fun getGroupedTvShowSeries(sources: List<MediaSource>): Flow<List<MediaMetadataEntity>>

    /**
     * Episodes come back in season order, then episode order; SQLite puts rows with a NULL SEASON
     * or EPISODE first.
     */
    @Query("SELECT * FROM media_metadata WHERE SHOW_TMDB_ID = :showTmdbId AND is_available = 1 ORDER BY SEASON ASC, EPISODE ASC")
    fun getEpisodesForShowByTmdbId(showTmdbId: String): Flow<List<MediaMetadataEntity>>

    /**
     * This matches SHOW_TITLE exactly, case included, while getNextEpisode compares against
     * show_title_lower.
     */
    @Query("SELECT * FROM media_metadata WHERE SHOW_TITLE = :showTitle AND is_available = 1 ORDER BY SEASON ASC, EPISODE ASC")
    fun getEpisodesForShowByShowTitle(showTitle: String): Flow<List<MediaMetadataEntity>>

    @Query("SELECT * FROM media_metadata WHERE PARENT_NAME = :packName AND is_available = 1 ORDER BY SEASON ASC, EPISODE ASC")
    fun getEpisodesForShowByPackName(packName: String): Flow<List<MediaMetadataEntity>>

    // Single episode by show title and season/episode numbers (no TMDB ID needed)
    @Query("SELECT * FROM media_metadata WHERE show_title_lower = :showTitle AND season = :seasonNumber AND episode = :episodeNumber AND is_available = 1 LIMIT 1")
    suspend fun getNextEpisode(showTitle: String, seasonNumber: Int, episodeNumber: Int): MediaMetadataEntity?

    @Query("SELECT * FROM media_metadata WHERE SHOW_TMDB_ID = :showTmdbId AND SEASON = :seasonNum AND is_available = 1 ORDER BY EPISODE ASC")
    suspend fun getEpisodesByShowAndSeason(showTmdbId: Int, seasonNum: Int): List<MediaMetadataEntity>
}
