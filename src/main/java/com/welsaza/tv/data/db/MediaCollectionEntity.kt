package com.welsaza.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index still allows many USER rows, because SQLite treats each NULL tmdbCollectionId
 * as distinct.
 */
@Entity(
    tableName = "media_collections",
    indices = [
        Index(value = ["tmdbCollectionId"], unique = true),
        Index(value = ["source"]) // For filtering TMDB vs USER collections
    ]
)
/**
 * updatedAt keeps its construction value unless a caller sets it; observeAllCollections orders by
 * it.
 */
data class MediaCollectionEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val source: CollectionSource, // Tracks origin - TMDB or USER
    val tmdbCollectionId: Int? = null, // Nullable for user-created collections
    val name: String,
    val description: String? = null,
    val backdropUrl: String? = null,    // Collection backdrop
    val logoUrl: String? = null,        // Collection logo
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
