/*
 * Stores a collection, sourced from TMDB or made by a user, with display data, sort mode and
 * timestamps; deleting a user cascades to their collections.
 */
package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows one row per TMDB collection id; SQLite permits many NULLs there, so user
 * collections without one never collide.
 */
@Entity(
    tableName = "media_collection_v2",
    foreignKeys = [
        ForeignKey(
            entity = User::class,
            parentColumns = ["id"],
            childColumns = ["collectionUserId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["tmdbCollectionId"], unique = true),
        Index("collectionUserId")
    ]
)
/**
 * An id of 0 lets Room assign a key on insert; the timestamp defaults are read at construction,
 * and copy() keeps them unless new values are passed.
 */
data class MediaCollectionV2(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    val collectionSource: CollectionSource,

    val collectionUserId: String? = null,

    val tmdbCollectionId: Long? = null,

    val name: String,
    val description: String? = null,

    val remotePosterUrl: String? = null,

    val remoteBackdropUrl: String? = null,

    val remoteLogoUrl: String? = null,

    val sortMode: CollectionSortMode = CollectionSortMode.TMDB_ORDER,

    val createdAt: Long = System.currentTimeMillis(),

    val updatedAt: Long = System.currentTimeMillis(),
)
