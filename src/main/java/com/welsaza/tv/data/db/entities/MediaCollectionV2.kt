package com.welsaza.tv.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "media_collections_v2")
data class MediaCollectionV2(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    @ColumnInfo(name = "collection_source")
    val collectionSource: CollectionSource,

    @ColumnInfo(name = "collection_user_id")
    val collectionUserId: String? = null,

    @ColumnInfo(name = "tmdb_collection_id")
    val tmdbCollectionId: Long? = null,

    val name: String,
    val description: String? = null,

    @ColumnInfo(name = "remote_poster_url")
    val remotePosterUrl: String? = null,

    @ColumnInfo(name = "remote_backdrop_url")
    val remoteBackdropUrl: String? = null,

    @ColumnInfo(name = "remote_logo_url")
    val remoteLogoUrl: String? = null,

    @ColumnInfo(name = "sort_mode", defaultValue = "TMDB_ORDER")
    val sortMode: CollectionSortMode = CollectionSortMode.TMDB_ORDER,

    @ColumnInfo(name = "created_at")
    val createdAt: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "updated_at")
    val updatedAt: Long = System.currentTimeMillis(),
)
