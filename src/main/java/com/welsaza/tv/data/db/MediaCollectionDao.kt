/*
 * Room access for collections and their items, where each item names media by lowercased path and
 * belongs to one collection by id. Every insert uses REPLACE, so saving a row with an existing key
 * overwrites the whole row. The observe methods return Flows that emit again when their tables
 * change. observeMediaForCollection joins items to media_metadata, so only item paths that have a
 * metadata row appear there.
 */
package com.welsaza.tv.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MediaCollectionDao {
    // --- Collection CRUD ---

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertCollection(collection: MediaCollectionEntity): Long

    /**
     * Each row in the list is written with the same REPLACE rule as upsertCollection.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertCollections(collections: List<MediaCollectionEntity>)

    @Delete
    suspend fun deleteCollection(collection: MediaCollectionEntity)

    @Query("SELECT * FROM media_collections WHERE id = :id")
    suspend fun getCollectionById(id: Int): MediaCollectionEntity?

    @Query("SELECT * FROM media_collections WHERE tmdbCollectionId = :tmdbId LIMIT 1")
    suspend fun getCollectionByTmdbId(tmdbId: Int): MediaCollectionEntity?

    @Query("SELECT * FROM media_collections ORDER BY updatedAt DESC")
    fun observeAllCollections(): Flow<List<MediaCollectionEntity>>

    // --- Collection Items CRUD ---

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: MediaCollectionItemEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(items: List<MediaCollectionItemEntity>)

    @Delete
    suspend fun removeItem(item: MediaCollectionItemEntity)

    /**
     * This matches on pathLower alone, so the path leaves every collection that holds it; the
     * pathLower index on the item table serves this lookup.
     */
    @Query("DELETE FROM media_collection_items WHERE pathLower = :pathLower")
    suspend fun removeItemFromAllCollections(pathLower: String)

    /**
     * This removes membership only; the collection row itself stays.
     */
    @Query("DELETE FROM media_collection_items WHERE collectionId = :collectionId")
    suspend fun removeAllItemsFromCollection(collectionId: Int)

    @Query("SELECT * FROM media_collection_items WHERE collectionId = :collectionId ORDER BY sortIndex ASC, addedAt ASC")
    fun observeItemsForCollection(collectionId: Int): Flow<List<MediaCollectionItemEntity>>

    /**
     * In ASC order SQLite sorts NULL before any value, so items without a sortIndex come first,
     * ordered by addedAt. For example, sortIndex values null, 1 and 2 come back in that order.
     */
    @Query("SELECT m.* FROM media_metadata m INNER JOIN media_collection_items ci ON m.path_lower = ci.pathLower WHERE ci.collectionId = :collectionId ORDER BY ci.sortIndex ASC, ci.addedAt ASC")
    fun observeMediaForCollection(collectionId: Int): Flow<List<MediaMetadataEntity>>

    @Query("DELETE FROM media_collections")
    suspend fun deleteAllCollections()

    @Query("DELETE FROM media_collection_items")
    suspend fun deleteAllItems()
}
