/*
 * Room data-access interface over media_items, the library's movies, shows, seasons, episodes and
 * trailers. Home-screen rows join media_users_state on a userId and a minResumeMs threshold to
 * build continue-watching and recently-watched lists. Library lists, counts and lookups by tmdbId
 * or title read media_items directly, mostly skipping hidden rows. Write methods insert and update
 * items, find an existing one by its natural key, and delete orphaned episodes, seasons and shows.
 * A further group of methods reads media_item and media_user_state and judges visibility through
 * the user-state row.
 */
package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.NoMetadataItem
import com.welsaza.tv.data.db.models.UnavailableItem
import kotlinx.coroutines.flow.Flow

@Dao
interface MediaItemDao {
    /**
     * Hidden rows and rows flagged isPartOfTvShow are dropped before the limit applies. A limit of
     * 0 gives an empty list, and in SQLite a negative limit means no limit.
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE isHidden = 0 AND isPartOfTvShow = 0 AND type = 'MOVIE'
        ORDER BY CASE WHEN releaseDate = '' THEN 1 ELSE 0 END ASC, releaseDate DESC, sortTitle ASC
        LIMIT :limit
        """,
    )
    /**
     * Ordered by release date, not createdAt, and only MOVIE items are included.
     * Rows with an empty releaseDate go last. The rest sort newest first as text, so dates must be
     * in a sortable form such as yyyy-MM-dd. A NULL releaseDate also lands last, because NULL is
     * lowest in DESC order.
     */
    fun observeRecentlyAddedMovies(limit: Int): Flow<List<LogicalMediaItem>>

    /**
     * Lists the user's started but unfinished items, most recent interaction first. The position
     * must reach minResumeMs and also be above zero. With minResumeMs 0, an item at position 0 is
     * still excluded; with minResumeMs 60000, one at 45000 is left out.
     */
    @Query(
        """
        SELECT m.* FROM media_items m
        INNER JOIN media_users_state us ON us.mediaItemId = m.id
        WHERE us.userId = :userId
        AND us.isFinished = 0
        AND us.playbackPositionMs >= :minResumeMs
        AND us.playbackPositionMs > 0
        AND m.isHidden = 0
        ORDER BY us.lastInteraction DESC
        LIMIT :limit
        """,
    )
    fun observeContinueWatching(
        userId: String,
        limit: Int,
        minResumeMs: Long,
    ): Flow<List<LogicalMediaItem>>

    /**
     * For each show, finds the user's latest watched episode and returns the show row, newest
     * first. An episode counts when finished or when its position reaches minResumeMs. Episodes
     * are keyed by parentId, or by their own id when parentId is NULL, and ROW_NUMBER keeps only
     * the latest per key. For example, episodes of show 7 watched at 100 and 50 give one entry for
     * show 7 at 100. The rank uses watch time, not season or episode numbers.
     */
    @Query(
        """
        WITH watched AS (
          SELECT
            COALESCE(m.parentId, m.id) AS showId,
            m.seasonNumber AS season,
            m.episodeNumber AS episode,
            us.lastInteraction AS watchedAt
          FROM media_items m
          INNER JOIN media_users_state us ON us.mediaItemId = m.id
          WHERE m.type = 'EPISODE'
            AND m.isHidden = 0
            AND us.userId = :userId
            AND (us.isFinished = 1 OR us.playbackPositionMs >= :minResumeMs)
        ),
        ranked AS (
          SELECT
            showId,
            season,
            episode,
            watchedAt,
            ROW_NUMBER() OVER (PARTITION BY showId ORDER BY watchedAt DESC) AS rn
          FROM watched
        ),
        latest AS (
          SELECT showId, watchedAt FROM ranked WHERE rn = 1
        )
        SELECT e.*
        FROM media_items e
        INNER JOIN latest l ON e.id = l.showId
        WHERE e.isHidden = 0
        ORDER BY l.watchedAt DESC
        LIMIT :limit
        """,
    )
    fun observeRecentlyWatchedShows(
        userId: String,
        limit: Int,
        minResumeMs: Long,
    ): Flow<List<LogicalMediaItem>>

    /**
     * Movies the user finished or played past minResumeMs, latest interaction first, with
     * sortTitle breaking ties.
     */
    @Query(
        """
        SELECT m.* FROM media_items m
        INNER JOIN media_users_state us ON us.mediaItemId = m.id
        WHERE us.userId = :userId
        AND (us.isFinished = 1 OR us.playbackPositionMs >= :minResumeMs)
        AND m.isHidden = 0
        AND m.type = 'MOVIE'
        ORDER BY us.lastInteraction DESC, m.sortTitle ASC
        LIMIT :limit
        """,
    )
    fun observeRecentlyWatchedMovies(
        userId: String,
        limit: Int,
        minResumeMs: Long,
    ): Flow<List<LogicalMediaItem>>

    // Takes the newest episodes and keeps one slot per show
    @Query(
        """
        SELECT * FROM (
            SELECT * FROM media_items
            WHERE isHidden = 0 AND isPartOfTvShow = 1
            ORDER BY createdAt DESC, id DESC
            LIMIT :episodeWindow
        )
        GROUP BY parentId
        ORDER BY MAX(createdAt) DESC
        LIMIT :slotLimit
        """,
    )
    /**
     * The inner query keeps the newest episodeWindow rows flagged isPartOfTvShow, by createdAt
     * with id breaking ties. Grouping by parentId then leaves one row per show; shows are ordered
     * by their newest createdAt in that window and capped at slotLimit. With a window of 50 and
     * slotLimit 10, a show whose latest episode is older than the 50 newest does not appear. Rows
     * with a NULL parentId share one group.
     */
    fun observeRecentlyAddedEpisodeSlots(
        episodeWindow: Int,
        slotLimit: Int,
    ): Flow<List<LogicalMediaItem>>

    /**
     * Every non-hidden item the user has favourited, whatever its type, newest favourite first
     * with sortTitle on ties.
     */
    @Query(
        """
        SELECT m.* FROM media_items m
        INNER JOIN favourites_v2 f ON f.mediaItemId = m.id
        WHERE f.userId = :userId
        AND m.isHidden = 0
        ORDER BY f.createdAt DESC, m.sortTitle ASC
        """,
    )
    fun observeFavouriteMoviesAndShows(userId: String): Flow<List<LogicalMediaItem>>

    /**
     * Same empty-date-last ordering as observeRecentlyAddedMovies, over all non-hidden movies with
     * no limit. observeAllMovies runs the identical query as a flow.
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE isHidden = 0
        AND type = 'MOVIE'
        ORDER BY CASE WHEN releaseDate = '' THEN 1 ELSE 0 END ASC, releaseDate DESC, sortTitle ASC
        """,
    )
    suspend fun getAllMovies(): List<LogicalMediaItem>

    @Query(
        """
        SELECT * FROM media_items
        WHERE isHidden = 0
        AND type = 'MOVIE'
        ORDER BY CASE WHEN releaseDate = '' THEN 1 ELSE 0 END ASC, releaseDate DESC, sortTitle ASC
        """,
    )
    fun observeAllMovies(): Flow<List<LogicalMediaItem>>

    /**
     * Only non-hidden movies that carry a collectionId.
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE isHidden = 0
        AND type = 'MOVIE'
        AND collectionId IS NOT NULL
        ORDER BY CASE WHEN releaseDate = '' THEN 1 ELSE 0 END ASC, releaseDate DESC, sortTitle ASC
        """,
    )
    suspend fun getAllMoviesWithCollectionId(): List<LogicalMediaItem>

    /**
     * Filters on tmdbCollectionId with no type check, so any non-hidden item with that id is
     * returned.
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE isHidden = 0
        AND tmdbCollectionId = :tmdbCollectionId
        ORDER BY CASE WHEN releaseDate = '' THEN 1 ELSE 0 END ASC, releaseDate DESC, sortTitle ASC
        """,
    )
    suspend fun getMoviesByTmdbCollectionId(tmdbCollectionId: Long): List<LogicalMediaItem>

    /**
     * Same ordering as observeAllMovies, applied to non-hidden shows.
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE isHidden = 0
        AND type = 'SHOW'
        ORDER BY CASE WHEN releaseDate = '' THEN 1 ELSE 0 END ASC, releaseDate DESC, sortTitle ASC
        """,
    )
    fun observeAllShows(): Flow<List<LogicalMediaItem>>

    /**
     * Sorts by releaseDate alone. Empty text dates fall after real ones, NULLs come last, and rows
     * sharing a date come in no fixed order.
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE isHidden = 0
        AND type = 'SHOW'
        ORDER BY releaseDate DESC
        """,
    )
    suspend fun getAllShows(): List<LogicalMediaItem>

    @Query("SELECT * FROM media_items WHERE id = :id LIMIT 1")
    fun observeById(id: Long): Flow<LogicalMediaItem?>

    /**
     * Only hidden items, in no fixed order.
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE isHidden = 1
        """,
    )
    fun observeHiddenItems(): Flow<List<LogicalMediaItem>>

    /**
     * Lists, as id and sortTitle, movies and TV-show parts that have at least one non-deleted file
     * but no non-deleted file with isAvailable set. A file whose state is NULL fails state !=
     * 'DELETED', so it counts in neither test. For example, an item whose only live file has
     * isAvailable 0 is listed; adding a live file with isAvailable 1 removes it.
     */
    @Query(
        """
        SELECT DISTINCT m.id, m.sortTitle AS title FROM media_items m
        WHERE m.isHidden = 0
          AND (m.type = 'MOVIE' OR m.isPartOfTvShow = 1)
          AND EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id AND f.state != 'DELETED')
          AND NOT EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id AND f.isAvailable = 1 AND f.state != 'DELETED')
        ORDER BY m.sortTitle ASC
        """,
    )
    fun observeUnavailableItems(): Flow<List<UnavailableItem>>

    /**
     * Items whose metadata row has metadataFound = 0 and that still have a file whose state is set
     * and not DELETED. Items with no metadata row are not listed, because of the inner join.
     */
    @Query(
        """
        SELECT DISTINCT m.id, m.sortTitle AS title FROM media_items m
        INNER JOIN media_metadata_v2 meta ON m.id = meta.mediaItemId
        WHERE m.isHidden = 0
          AND meta.metadataFound = 0
          AND EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id AND f.state != 'DELETED')
        ORDER BY m.sortTitle ASC
        """,
    )
    fun observeItemsWithoutMetadata(): Flow<List<NoMetadataItem>>

    // Check if a movie already exists
    @Query(
        """
        SELECT id FROM media_items
        WHERE type = 'MOVIE' AND tmdbId = :tmdbId
        LIMIT 1
        """,
    )
    /**
     * Returns null when no movie has this tmdbId; if several do, LIMIT 1 returns one of them.
     */
    suspend fun findMovieIdByTmdbId(tmdbId: Long): Long?

    @Query(
        """
        SELECT id FROM media_items
        WHERE type = 'SHOW' AND tmdbId = :tmdbId
        LIMIT 1
        """,
    )
    /**
     * Show counterpart of findMovieIdByTmdbId, also null when absent.
     */
    suspend fun findShowIdByTmdbId(tmdbId: Long): Long?

    @Query(
        """
        SELECT * FROM media_items
        WHERE type = 'MOVIE' AND sortTitle = :title
        AND (:year IS NULL OR releaseYear = :year)
        ORDER BY contentUpdatedAt DESC, id DESC
        LIMIT 1
        """,
    )
    /**
     * sortTitle must match exactly, and a null year matches every release year. When several rows
     * match, the newest contentUpdatedAt wins, then the higher id. For example, a null year with
     * rows from 1984 and 2021 returns whichever was updated last.
     */
    suspend fun findMovieByTitleAndYear(
        title: String,
        year: Int?,
    ): MediaItem?

    @Query(
        """
        SELECT * FROM media_items
        WHERE type = 'SHOW' AND sortTitle = :title
        ORDER BY contentUpdatedAt DESC, id DESC
        LIMIT 1
        """,
    )
    /**
     * Exact sortTitle match among shows, newest contentUpdatedAt first, then the higher id.
     */
    suspend fun findShowByTitle(title: String): MediaItem?

    @Query(
        """
        SELECT * FROM media_items
        WHERE type = 'SHOW' AND lower(sortTitle) = :normalizedTitle
        ORDER BY contentUpdatedAt DESC, id DESC
        LIMIT 1
        """,
    )
    /**
     * Only the column is lowercased, so the caller must pass a lowercase title. SQLite lower()
     * folds only ASCII letters, so accented capitals are left as they are.
     */
    suspend fun findShowByNormalizedTitle(normalizedTitle: String): MediaItem?

    @Query("DELETE FROM media_items WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * An empty ids list deletes nothing.
     */
    @Query("DELETE FROM media_items WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    // Orphaned episode/season deletion
    @Query(
        """
        DELETE FROM media_items
        WHERE (type = 'EPISODE' OR type = 'SEASON') AND id NOT IN (
            SELECT mediaItemId FROM media_files WHERE state != 'DELETED'
        ) AND id NOT IN (
            SELECT parentId FROM media_items WHERE parentId IS NOT NULL
        )
        """,
    )
    /**
     * Deletes EPISODE and SEASON rows that no non-deleted file points at and that are not the
     * parent of any item. A season with remaining episodes is therefore kept. Calling this before
     * deleteOrphanedShows lets a show whose last episodes are removed here go in the same pass.
     */
    suspend fun deleteOrphanedItems()

    // Orphaned show deletion
    @Query(
        """
        DELETE FROM media_items
        WHERE type = 'SHOW' AND id NOT IN (
            SELECT DISTINCT parentId FROM media_items WHERE parentId IS NOT NULL AND type = 'EPISODE'
        ) AND NOT EXISTS (
            SELECT 1 FROM media_items AS ep
            JOIN media_files AS f ON f.mediaItemId = ep.id
            WHERE ep.parentId = media_items.id AND f.state != 'DELETED'
        )
        """,
    )
    /**
     * Deletes SHOW rows that have no EPISODE children and no child of any type with a non-deleted
     * file. For example, a show whose only child is a trailer with a live file is kept.
     */
    suspend fun deleteOrphanedShows()

    // Episode count
    @Query(
        """
        SELECT COUNT(*) FROM media_items
        WHERE type = 'EPISODE' AND isHidden = 0 AND EXISTS (
            SELECT 1 FROM media_files WHERE mediaItemId = media_items.id AND state = 'ACTIVE'
        )
        """,
    )
    /**
     * Counts non-hidden episodes with at least one file whose state is exactly ACTIVE. UNAVAILABLE
     * or NULL-state files do not count.
     */
    fun observeEpisodeCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM media_items WHERE type = 'MOVIE' AND isHidden = 0")
    fun observeMovieCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM media_items WHERE type = 'SHOW' AND isHidden = 0")
    fun observeShowCount(): Flow<Int>

    /**
     * Counts non-hidden movies plus every non-hidden row flagged isPartOfTvShow, whatever its
     * type.
     */
    @Query(
        """
        SELECT COUNT(*) FROM media_items
        WHERE isHidden = 0 AND (type = 'MOVIE' OR isPartOfTvShow = 1)
        """,
    )
    fun observeTotalCount(): Flow<Int>

    /**
     * One-shot form of observeContinueWatching, with the same filters and order.
     */
    @Query(
        """
        SELECT m.* FROM media_items m
        INNER JOIN media_users_state us ON us.mediaItemId = m.id
        WHERE us.userId = :userId
        AND us.isFinished = 0
        AND us.playbackPositionMs >= :minResumeMs
        AND us.playbackPositionMs > 0
        AND m.isHidden = 0
        ORDER BY us.lastInteraction DESC
        LIMIT :limit
    """,
    )
    suspend fun getContinueWatching(
        userId: String,
        limit: Int,
        minResumeMs: Long,
    ): List<LogicalMediaItem>

    /**
     * Builds a two-part continue-watching list in one query. Section 1 (summary) holds the user's
     * in-progress items, with the same filters as getContinueWatching. Section 2 (next_pick)
     * holds, for each parent, the first episode after the furthest one finished. watched_episodes
     * are non-hidden EPISODE rows whose own isFinished column is set; next_ranked ranks them per
     * parentId by season, then episode, descending, so rn = 1 is the furthest episode, not the
     * latest watched. Section 2 reads isFinished on media_items rather than the user's state row,
     * so it does not depend on userId.
     */
    @Query(
        """
        WITH summary AS (
            SELECT 1 AS section, m.*, us.lastInteraction AS lastInteractionMs, us.isFinished AS isFinishedFlag
            FROM media_items m
        INNER JOIN media_users_state us ON us.mediaItemId = m.id
            WHERE us.userId = :userId
            AND us.isFinished = 0
            AND us.playbackPositionMs >= :minResumeMs
            AND us.playbackPositionMs > 0
            AND m.isHidden = 0
        ),
        -- Show selection
        watched_shows AS (
            SELECT parentId, max(contentUpdatedAt) AS lastInteractionMs 
            FROM media_items m
            WHERE isHidden = 0
            AND isFinished = 1
            GROUP BY parentId
        ),
        -- Watched episodes
        watched_episodes AS (
            SELECT  seasonNumber, episodeNumber, contentUpdatedAt AS lastInteractionMs,  parentId FROM media_items
                WHERE type = 'EPISODE'
                AND isHidden = 0
                AND isFinished = 1
        ),
        next_ranked AS (
            SELECT 
                s.parentId,
                s.lastInteractionMs,
                e.seasonNumber AS season,
                e.episodeNumber AS episode,
                ROW_NUMBER() OVER (PARTITION BY s.parentId ORDER BY e.seasonNumber DESC, e.episodeNumber DESC) AS rn
            FROM watched_shows s
            INNER JOIN watched_episodes e ON e.parentId = s.parentId
        ),
        
        picks AS (
            SELECT m_target.id 
            FROM next_ranked s
            INNER JOIN media_items m_target ON m_target.type = 'EPISODE' 
            AND m_target.parentId = s.parentId
            INNER JOIN media_items e ON e.type = 'EPISODE' 
                AND e.parentId = s.parentId
                AND e.isPartOfTvShow = 1 
                AND e.isHidden = 0
            WHERE s.rn = 1
            AND (
                (m_target.seasonNumber = s.season AND m_target.episodeNumber > s.episode)
                OR (m_target.seasonNumber > s.season)
            )
            GROUP BY s.parentId, s.season, s.episode, m_target.id
            HAVING m_target.id = (
                SELECT n.id FROM media_items n
                WHERE n.type = 'EPISODE'
                AND n.parentId = s.parentId
                AND n.isPartOfTvShow = 1
                AND n.isHidden = 0
                AND ((n.seasonNumber = s.season AND n.episodeNumber > s.episode) OR n.seasonNumber > s.season)
                ORDER BY n.seasonNumber ASC, n.episodeNumber ASC
                LIMIT 1
            )
            ),
        next_pick AS (
            SELECT 2 AS section, m.*, lastInteractionMs, null AS isFinishedFlag
            FROM picks p
            INNER JOIN media_items m ON m.id = p.id
            INNER JOIN next_ranked s ON s.parentId = m.parentId AND s.rn = 1
        )

        SELECT id, createdAt,  state,  resumeTimeMs,  sourceCount,  posterUrl, trailerUrl, backdropUrl, type, tmdbId, imdbId, plexRatingKey, plexAccessToken, collectionId, collectionOrder, collectionName, parentId, releaseYear, isPartOfTvShow, tmdbCollectionId, contentId, seasonNumber, episodeNumber, sortTitle, originalTitle, overview, releaseDate, rating, mpaaRating, countryOfOrigin, isFinished, playbackPositionMs, isHidden, userViewCount, userRating, isMultiEpisode, isFourKAvailable, isHdrAvailable, isDolbyVisionAvailable, hasMultipleSources, contentUpdatedAt from (SELECT * from summary
        UNION
        SELECT * FROM next_pick)
        ORDER BY section, contentUpdatedAt DESC
        LIMIT :limit
        """,
    )
    /**
     * picks chooses the lowest later episode. If S1E3 is the furthest finished and S1E4 and S2E1
     * exist, S1E4 is returned; if S1E10 is finished and no later S1 episode exists, S2E1 is. NULL
     * parents drop out at the join on parentId, and a show with no later episode gives no pick.
     * Both parts share one column layout, with next_pick filling isFinishedFlag with null. Results
     * run section 1 then section 2, each by contentUpdatedAt descending, and LIMIT applies to the
     * combined list.
     */
    suspend fun getContinueWatchingWithNextEpisodes(
        userId: String,
        limit: Int,
        minResumeMs: Long,
    ): List<LogicalMediaItem>

    /**
     * Same query as getContinueWatchingWithNextEpisodes, returned as a flow that re-runs when the
     * tables it reads change.
     */
    @Query(
        """
        WITH summary AS (
            SELECT 1 AS section, m.*, us.lastInteraction AS lastInteractionMs, us.isFinished AS isFinishedFlag
            FROM media_items m
        INNER JOIN media_users_state us ON us.mediaItemId = m.id
            WHERE us.userId = :userId
            AND us.isFinished = 0
            AND us.playbackPositionMs >= :minResumeMs
            AND us.playbackPositionMs > 0
            AND m.isHidden = 0
        ),
        -- Show selection
        watched_shows AS (
            SELECT parentId, max(contentUpdatedAt) AS lastInteractionMs 
            FROM media_items m
            WHERE isHidden = 0
            AND isFinished = 1
            GROUP BY parentId
        ),
        -- Watched episodes
        watched_episodes AS (
            SELECT  seasonNumber, episodeNumber, contentUpdatedAt AS lastInteractionMs,  parentId FROM media_items
                WHERE type = 'EPISODE'
                AND isHidden = 0
                AND isFinished = 1
        ),
        next_ranked AS (
            SELECT 
                s.parentId,
                s.lastInteractionMs,
                e.seasonNumber AS season,
                e.episodeNumber AS episode,
                ROW_NUMBER() OVER (PARTITION BY s.parentId ORDER BY e.seasonNumber DESC, e.episodeNumber DESC) AS rn
            FROM watched_shows s
            INNER JOIN watched_episodes e ON e.parentId = s.parentId
        ),
        
        picks AS (
            SELECT m_target.id 
            FROM next_ranked s
            INNER JOIN media_items m_target ON m_target.type = 'EPISODE' 
            AND m_target.parentId = s.parentId
            INNER JOIN media_items e ON e.type = 'EPISODE' 
                AND e.parentId = s.parentId
                AND e.isPartOfTvShow = 1 
                AND e.isHidden = 0
            WHERE s.rn = 1
            AND (
                (m_target.seasonNumber = s.season AND m_target.episodeNumber > s.episode)
                OR (m_target.seasonNumber > s.season)
            )
            GROUP BY s.parentId, s.season, s.episode, m_target.id
            HAVING m_target.id = (
                SELECT n.id FROM media_items n
                WHERE n.type = 'EPISODE'
                AND n.parentId = s.parentId
                AND n.isPartOfTvShow = 1
                AND n.isHidden = 0
                AND ((n.seasonNumber = s.season AND n.episodeNumber > s.episode) OR n.seasonNumber > s.season)
                ORDER BY n.seasonNumber ASC, n.episodeNumber ASC
                LIMIT 1
            )
            ),
        next_pick AS (
            SELECT 2 AS section, m.*, lastInteractionMs, null AS isFinishedFlag
            FROM picks p
            INNER JOIN media_items m ON m.id = p.id
            INNER JOIN next_ranked s ON s.parentId = m.parentId AND s.rn = 1
        )

        SELECT id, createdAt,  state,  resumeTimeMs,  sourceCount,  posterUrl, trailerUrl, backdropUrl, type, tmdbId, imdbId, plexRatingKey, plexAccessToken, collectionId, collectionOrder, collectionName, parentId, releaseYear, isPartOfTvShow, tmdbCollectionId, contentId, seasonNumber, episodeNumber, sortTitle, originalTitle, overview, releaseDate, rating, mpaaRating, countryOfOrigin, isFinished, playbackPositionMs, isHidden, userViewCount, userRating, isMultiEpisode, isFourKAvailable, isHdrAvailable, isDolbyVisionAvailable, hasMultipleSources, contentUpdatedAt from (SELECT * from summary
        UNION
        SELECT * FROM next_pick)
        ORDER BY section, contentUpdatedAt DESC
        LIMIT :limit
        """,
    )
    fun observeContinueWatchingWithNextEpisodes(
        userId: String,
        limit: Int,
        minResumeMs: Long,
    ): Flow<List<LogicalMediaItem>>

    /**
     * Same as observeContinueWatchingWithNextEpisodes, except that watched_episodes keeps only
     * finished episodes with contentUpdatedAt after sinceMs. The furthest episode is judged among
     * those alone, so a show whose finished episodes all predate sinceMs gets no next-episode
     * pick. Section 1 is unaffected.
     */
    @Query(
        """
        WITH summary AS (
            SELECT 1 AS section, m.*, us.lastInteraction AS lastInteractionMs, us.isFinished AS isFinishedFlag
            FROM media_items m
        INNER JOIN media_users_state us ON us.mediaItemId = m.id
            WHERE us.userId = :userId
            AND us.isFinished = 0
            AND us.playbackPositionMs >= :minResumeMs
            AND us.playbackPositionMs > 0
            AND m.isHidden = 0
        ),
        -- Show selection
        watched_shows AS (
            SELECT parentId, max(contentUpdatedAt) AS lastInteractionMs 
            FROM media_items m
            WHERE isHidden = 0
            AND isFinished = 1
            GROUP BY parentId
        ),
        -- Watched episodes since the given time
        watched_episodes AS (
            SELECT  seasonNumber, episodeNumber, contentUpdatedAt AS lastInteractionMs,  parentId FROM media_items
                WHERE type = 'EPISODE'
                AND isHidden = 0
                AND isFinished = 1
                AND contentUpdatedAt > :sinceMs
        ),
        next_ranked AS (
            SELECT 
                s.parentId,
                s.lastInteractionMs,
                e.seasonNumber AS season,
                e.episodeNumber AS episode,
                ROW_NUMBER() OVER (PARTITION BY s.parentId ORDER BY e.seasonNumber DESC, e.episodeNumber DESC) AS rn
            FROM watched_shows s
            INNER JOIN watched_episodes e ON e.parentId = s.parentId
        ),
        
        picks AS (
            SELECT m_target.id 
            FROM next_ranked s
            INNER JOIN media_items m_target ON m_target.type = 'EPISODE' 
            AND m_target.parentId = s.parentId
            INNER JOIN media_items e ON e.type = 'EPISODE' 
                AND e.parentId = s.parentId
                AND e.isPartOfTvShow = 1 
                AND e.isHidden = 0
            WHERE s.rn = 1
            AND (
                (m_target.seasonNumber = s.season AND m_target.episodeNumber > s.episode)
                OR (m_target.seasonNumber > s.season)
            )
            GROUP BY s.parentId, s.season, s.episode, m_target.id
            HAVING m_target.id = (
                SELECT n.id FROM media_items n
                WHERE n.type = 'EPISODE'
                AND n.parentId = s.parentId
                AND n.isPartOfTvShow = 1
                AND n.isHidden = 0
                AND ((n.seasonNumber = s.season AND n.episodeNumber > s.episode) OR n.seasonNumber > s.season)
                ORDER BY n.seasonNumber ASC, n.episodeNumber ASC
                LIMIT 1
            )
            ),
        next_pick AS (
            SELECT 2 AS section, m.*, lastInteractionMs, null AS isFinishedFlag
            FROM picks p
            INNER JOIN media_items m ON m.id = p.id
            INNER JOIN next_ranked s ON s.parentId = m.parentId AND s.rn = 1
        )

        SELECT id, createdAt,  state,  resumeTimeMs,  sourceCount,  posterUrl, trailerUrl, backdropUrl, type, tmdbId, imdbId, plexRatingKey, plexAccessToken, collectionId, collectionOrder, collectionName, parentId, releaseYear, isPartOfTvShow, tmdbCollectionId, contentId, seasonNumber, episodeNumber, sortTitle, originalTitle, overview, releaseDate, rating, mpaaRating, countryOfOrigin, isFinished, playbackPositionMs, isHidden, userViewCount, userRating, isMultiEpisode, isFourKAvailable, isHdrAvailable, isDolbyVisionAvailable, hasMultipleSources, contentUpdatedAt from (SELECT * from summary
        UNION
        SELECT * FROM next_pick)
        ORDER BY section, contentUpdatedAt DESC
        LIMIT :limit
        """,
    )
    fun observeContinueWatchingWithNextEpisodesSince(
        userId: String,
        limit: Int,
        minResumeMs: Long,
        sinceMs: Long,
    ): Flow<List<LogicalMediaItem>>

    /**
     * The user's most recently finished non-hidden item by lastInteraction, or null when there is
     * none.
     */
    @Query(
        """
        SELECT m.* FROM media_items m
        INNER JOIN media_users_state us ON us.mediaItemId = m.id
        WHERE us.userId = :userId
        AND us.isFinished = 1
        AND m.isHidden = 0
        ORDER BY us.lastInteraction DESC
        LIMIT 1
        """,
    )
    fun observeMostRecentlyCompletedItem(userId: String): Flow<LogicalMediaItem?>

    /**
     * The episode after the given one. From S2E5 it yields S2E6 if present, otherwise the lowest
     * episode of the lowest later season; it emits null when nothing follows.
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE parentId = :parentId
          AND type = 'EPISODE'
          AND isHidden = 0
          AND (
            seasonNumber > :currentSeason
            OR (seasonNumber = :currentSeason AND episodeNumber > :currentEpisode)
          )
        ORDER BY seasonNumber, episodeNumber
        LIMIT 1
        """,
    )
    fun observeNextEpisode(
        parentId: Long,
        currentSeason: Int,
        currentEpisode: Int,
    ): Flow<LogicalMediaItem?>

    // DAO functions for the repository

    /** Insert a new item and return its auto-generated ID. */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(mediaItem: MediaItem): Long

    /** Update an existing item. */
    @Update
    suspend fun update(mediaItem: MediaItem)

    /**
     * Find an existing item by its natural key:
     * type + parentId + seasonNumber/episodeNumber (null season/episode match any).
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE type = :type
        AND parentId IS :parentId
        AND (:season IS NULL OR seasonNumber = :season)
        AND (:episode IS NULL OR episodeNumber = :episode)
        LIMIT 1
        """,
    )
    /**
     * parentId IS :parentId makes a null parentId match only rows whose parentId is NULL, where =
     * would match nothing. There is no ORDER BY, so when several rows match, which one comes back
     * is not fixed.
     */
    suspend fun findExistingItem(
        type: MediaItemType,
        parentId: Long?,
        season: Int?,
        episode: Int?,
    ): MediaItem?

    @Query("SELECT * FROM media_items")
    suspend fun getAllOnce(): List<MediaItem>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM media_items WHERE id = :id")
    suspend fun getById(id: Long): MediaItem?

    @Query("SELECT * FROM media_items WHERE parentId = :parentId AND type = 'EPISODE' AND isHidden = 0 ORDER BY seasonNumber, episodeNumber")
    suspend fun getEpisodesByParent(parentId: Long): List<MediaItem>

    /**
     * Flow form of getEpisodesByParent, with hidden episodes excluded.
     */
    @Query("SELECT * FROM media_items WHERE parentId = :parentId AND type = 'EPISODE' AND isHidden = 0 ORDER BY seasonNumber, episodeNumber")
    fun observeEpisodesByParent(parentId: Long): Flow<List<LogicalMediaItem>>

    /**
     * The first non-hidden trailer under the parent by sortTitle, or null. observeTrailerByParent
     * runs the same query as a flow.
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE parentId = :parentId
          AND type = 'TRAILER'
          AND isHidden = 0
        ORDER BY sortTitle ASC
        LIMIT 1
        """,
    )
    suspend fun getTrailerByParent(parentId: Long): MediaItem?

    @Query(
        """
        SELECT * FROM media_items
        WHERE parentId = :parentId
          AND type = 'TRAILER'
          AND isHidden = 0
        ORDER BY sortTitle ASC
        LIMIT 1
        """,
    )
    fun observeTrailerByParent(parentId: Long): Flow<MediaItem?>

    /**
     * DISTINCT keeps an item once even when several of its files come from the source. File state
     * is not checked, so deleted files still count.
     */
    @Query("SELECT DISTINCT m.* FROM media_items m INNER JOIN media_files f ON f.mediaItemId = m.id WHERE f.sourceInstanceId = :sourceInstanceId")
    suspend fun getItemsBySource(sourceInstanceId: String): List<MediaItem>

    // ── Metadata operations ──

    @Query("SELECT * FROM media_items WHERE tmdbId IS NULL OR (overview IS NULL AND type IN ('MOVIE', 'SHOW')) OR releaseDate = ''")
    suspend fun getItemsMissingMetadata(): List<MediaItem>

    /**
     * Top-level items, newest createdAt first with the higher id on ties; hidden and
     * isPartOfTvShow rows are excluded.
     */
    @Query(
        """
        SELECT * FROM media_items
        WHERE isHidden = 0 AND isPartOfTvShow = 0
        ORDER BY createdAt DESC, id DESC
        LIMIT :limit
        """,
    )
    suspend fun getLatestAdded(limit: Int): List<LogicalMediaItem>

    // ── Batch operations for incremental scan ──

    @Query(
        """
        SELECT * FROM media_items WHERE type = 'MOVIE' AND tmdbId IS NOT NULL
    """,
    )
    /**
     * Room fills TmdbIdRow from the columns whose names match its fields. getAllEnrichedShows does
     * the same for shows.
     */
    suspend fun getAllEnrichedMovies(): List<TmdbIdRow>

    @Query(
        """
        SELECT * FROM media_items WHERE type = 'SHOW' AND tmdbId IS NOT NULL
    """,
    )
    suspend fun getAllEnrichedShows(): List<TmdbIdRow>

    /**
     * Movies that have an imdbId but no tmdbId yet.
     */
    @Query("SELECT id, imdbId FROM media_items WHERE type = 'MOVIE' AND tmdbId IS NULL AND imdbId IS NOT NULL")
    suspend fun getAllUnenrichedMovies(): List<UnenrichedMovieRow>

    /**
     * Both movies and shows appear, non-hidden, sorted by sortTitle under the alias title.
     */
    @Query("SELECT id, sortTitle AS title, releaseDate FROM media_items WHERE type IN ('MOVIE', 'SHOW') AND isHidden = 0 ORDER BY title ASC")
    suspend fun getAllShowTitles(): List<ShowTitleRow>

    // ── Members the screens call under these names ──

    /** Same as observeHiddenItems. */
    @Query("SELECT m.* FROM media_item m WHERE EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)")
    fun getHiddenItems(): Flow<List<LogicalMediaItem>>

    /** Same as observeItemsWithoutMetadata. */
    @Query(
        """
        SELECT m.* FROM media_item m
        INNER JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id
        WHERE NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)
          AND meta.tmdbId IS NULL
          AND meta.lastFetchAttemptAt IS NOT NULL
          AND EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id)
        ORDER BY meta.title ASC
        """,
    )
    /**
     * Items with a metadata row that has no tmdbId but a recorded fetch attempt, and with at least
     * one file in any state. The hidden check passes only when no media_user_state row for the
     * item, for any user, has isHidden set.
     */
    fun streamNoMetadataItems(): Flow<List<NoMetadataItem>>

    /** Same as observeUnavailableItems. */
    @Query(
        """
        SELECT m.*, (SELECT MAX(f.unavailableSince) FROM media_files f WHERE f.mediaItemId = m.id) AS unavailableSince
        FROM media_item m
        LEFT JOIN media_metadata_v2 meta ON meta.mediaItemId = m.id
        WHERE (m.type = 'MOVIE' OR m.type = 'EPISODE')
          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)
          AND EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id)
          AND NOT EXISTS (SELECT 1 FROM media_files f WHERE f.mediaItemId = m.id AND f.isAvailable = 1)
        ORDER BY meta.title ASC
        """,
    )
    /**
     * Movies and episodes with at least one file and none available, each carrying the latest
     * unavailableSince among its files. The left join keeps items without metadata, and their NULL
     * title sorts first under ASC. A hidden flag on any user's state row removes the item.
     */
    fun streamUnavailableItems(): Flow<List<UnavailableItem>>

    /** Same as observeTotalCount. */
    @Query("SELECT COUNT(*) FROM media_item m WHERE (m.type = 'MOVIE' OR m.type = 'EPISODE') AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)")
    fun streamVisibleLibraryCount(): Flow<Int>

    /** Visible items of one type, named in any case; "tv_show" stands for SHOW. */
    @Query(
        """
        SELECT COUNT(*) FROM media_item m
        WHERE m.type = CASE lower(:type) WHEN 'tv_show' THEN 'SHOW' ELSE upper(:type) END
          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.isHidden = 1)
        """,
    )
    /**
     * For example, "movie" becomes MOVIE and "TV_Show" lowers to tv_show and becomes SHOW, while
     * "tvshow" becomes TVSHOW and counts 0.
     */
    fun streamVisibleMediaCountByType(type: String): Flow<Int>

    /** The item with this user's state; a null userId gives no state. */
    @Query("SELECT * FROM media_item WHERE id = :mediaItemId LIMIT 1")
    fun observeLogicalMediaItemById(mediaItemId: Long, userId: String?): Flow<LogicalMediaItem?>

    /** Every item the user has not hidden, with the user's state. */
    @Query("SELECT m.* FROM media_item m WHERE NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.userId = :userId AND h.isHidden = 1)")
    fun observeAllLogicalMediaItems(userId: String): Flow<List<LogicalMediaItem>>

    /** The trailer of the top-level item of this type whose metadata title is [title]. */
    @Query(
        """
        SELECT t.* FROM media_item t
        INNER JOIN media_item p ON p.id = t.parentId
        INNER JOIN media_metadata_v2 pm ON pm.mediaItemId = p.id
        WHERE t.type = 'TRAILER' AND p.type = :type AND pm.title = :title
        ORDER BY t.id ASC
        LIMIT 1
        """,
    )
    /**
     * The parent must be of the given type, with a metadata title exactly and case-sensitively
     * equal to title. Among matches the lowest trailer id wins, and null is emitted when none
     * exists.
     */
    fun observeTrailerExtra(title: String, type: MediaItemType): Flow<MediaItem?>

    /** Same as observeLogicalMediaItemById. */
    @Query("SELECT * FROM media_item WHERE id = :mediaItemId LIMIT 1")
    fun observeMediaItemWithDetails(mediaItemId: Long, userId: String? = null): Flow<LogicalMediaItem?>

    /** The show's episodes the user has not hidden, in season then episode order. */
    @Query(
        """
        SELECT m.* FROM media_item m
        WHERE m.parentId = :showId AND m.type = 'EPISODE'
          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.userId = :userId AND h.isHidden = 1)
        ORDER BY m.seasonNumber ASC, m.episodeNumber ASC
        """,
    )
    /**
     * Hidden status is judged only from this user's state rows. observeEpisodesForShow runs the
     * same query.
     */
    fun observeTvShowEpisodes(showId: Long, userId: String): Flow<List<LogicalMediaItem>>

    /** Same as observeTvShowEpisodes. */
    @Query(
        """
        SELECT m.* FROM media_item m
        WHERE m.parentId = :showId AND m.type = 'EPISODE'
          AND NOT EXISTS (SELECT 1 FROM media_user_state h WHERE h.mediaItemId = m.id AND h.userId = :userId AND h.isHidden = 1)
        ORDER BY m.seasonNumber ASC, m.episodeNumber ASC
        """,
    )
    fun observeEpisodesForShow(showId: Long, userId: String): Flow<List<LogicalMediaItem>>

    /** Items of this type the user started and has not finished, most recent play first. */
    @Query(
        """
        SELECT m.* FROM media_item m
        INNER JOIN media_user_state us ON us.mediaItemId = m.id
        WHERE us.userId = :userId AND m.type = :type
          AND us.isCompleted = 0 AND us.resumePositionMs > 0
          AND us.isHidden = 0 AND us.hiddenFromContinueWatching = 0
        ORDER BY us.lastPlayedAt DESC
        """,
    )
    /**
     * type is compared as given, with no case folding. The user's state must be started, not
     * completed, not hidden, and without hiddenFromContinueWatching set. A null userId makes
     * us.userId = NULL never true, so the list is empty.
     */
    fun observeRecentlyWatchedByType(type: String, userId: String?): Flow<List<LogicalMediaItem>>
}
