/*
 * Links media items to collections, one row per membership; deleting either the collection or the
 * media item removes its rows by cascade.
 */
package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The composite key allows an item only once per collection. The mediaItemId index serves
 * lookups by item alone.
 */
@Entity(
    tableName = "media_collection_item_v2",
    primaryKeys = ["collectionId", "mediaItemId"],
    foreignKeys = [
        ForeignKey(
            entity = MediaCollectionV2::class,
            parentColumns = ["id"],
            childColumns = ["collectionId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MediaItem::class,
            parentColumns = ["id"],
            childColumns = ["mediaItemId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("collectionId"), Index("mediaItemId")],
)
/**
 * sortIndex stays null unless set; addedAt is taken in epoch milliseconds when the object is
 * built, not when the row is inserted.
 */
data class MediaCollectionItemV2(
    val collectionId: Long,
    val mediaItemId: Long,
    val sortIndex: Int? = null,
    val addedAt: Long = System.currentTimeMillis(),
)
