/*
 * Links one media path to one collection. The composite key lets a path appear at most once per
 * collection, so a REPLACE insert of the same pair overwrites its sortIndex and addedAt. The
 * CASCADE rule removes a collection's items when its row is deleted.
 */
package com.welsaza.tv.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "media_collection_items",
    primaryKeys = ["collectionId", "pathLower"],
    indices = [Index(value = ["pathLower"])],
    foreignKeys = [
        ForeignKey(
            entity = MediaCollectionEntity::class,
            parentColumns = ["id"],
            childColumns = ["collectionId"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class MediaCollectionItemEntity(
    val pathLower: String,
    val collectionId: Int,
    val sortIndex: Int? = null,         // Sort order if available
    val addedAt: Long = System.currentTimeMillis()
)
