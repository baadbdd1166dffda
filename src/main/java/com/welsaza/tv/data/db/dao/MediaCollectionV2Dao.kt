/*
 * Room data-access interface for media collections and their membership rows. Collection rows are
 * created with insertCollection and changed with updateCollection. Membership lives in
 * media_collection_items as (collectionId, mediaItemId) pairs, which observeItemsInCollection
 * joins back to media_items to list a collection's contents.
 */
package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welsaza.tv.data.db.entities.MediaCollectionItemV2
import com.welsaza.tv.data.db.entities.MediaCollectionV2
import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.Flow

@Dao
interface MediaCollectionV2Dao {
    /**
     * With ABORT, a row that breaks a primary or unique key makes Room throw instead of writing.
     * On success the new row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertCollection(collection: MediaCollectionV2): Long

    @Update
    suspend fun updateCollection(collection: MediaCollectionV2)

    /**
     * A row that conflicts with an existing one on a key replaces it instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCollectionItem(item: MediaCollectionItemV2)

    @Query("DELETE FROM media_collection_items WHERE collectionId = :collectionId AND mediaItemId = :mediaItemId")
    suspend fun removeCollectionItem(collectionId: Long, mediaItemId: Long)

    @Query("DELETE FROM media_collection_items WHERE collectionId = :collectionId")
    suspend fun removeAllItemsFromCollection(collectionId: Long)

    /**
     * Returns null when no collection has this tmdbCollectionId.
     */
    @Query("SELECT * FROM media_collections WHERE tmdbCollectionId = :tmdbId LIMIT 1")
    suspend fun getCollectionByTmdbId(tmdbId: Long): MediaCollectionV2?

    @Query("SELECT * FROM media_collections ORDER BY name ASC")
    fun observeAllCollections(): Flow<List<MediaCollectionV2>>

    @Query("SELECT * FROM media_collections WHERE id = :id LIMIT 1")
    fun observeCollectionById(id: Long): Flow<MediaCollectionV2?>

    /**
     * Hidden items and rows flagged isPartOfTvShow are left out. The rest come newest releaseYear
     * first, with sortTitle breaking ties within a year.
     */
    @Query(
        """
        SELECT m.* FROM media_items m
        INNER JOIN media_collection_items ci ON ci.mediaItemId = m.id
        WHERE ci.collectionId = :collectionId
        AND m.isHidden = 0
        AND m.isPartOfTvShow = 0
        ORDER BY m.releaseYear DESC, m.sortTitle ASC
        """,
    )
    fun observeItemsInCollection(collectionId: Long): Flow<List<LogicalMediaItem>>
}
