package com.welsaza.tv.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The composite key allows an item only once per collection. The media_item_id index serves
 * lookups by item alone.
 */
@Entity(
    tableName = "media_collection_items_v2",
    primaryKeys = ["collection_id", "media_item_id"],
    indices = [Index(value = ["media_item_id"])],
)
data class MediaCollectionItemV2(
    @ColumnInfo(name = "collection_id") val collectionId: Long,
    @ColumnInfo(name = "media_item_id") val mediaItemId: Long,
    @ColumnInfo(name = "sort_index") val sortIndex: Int? = null,
    @ColumnInfo(name = "added_at") val addedAt: Long = System.currentTimeMillis(),
)
