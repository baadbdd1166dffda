/*
 * Defines the Room table of media items, which form a tree. Each row may point through parentId to
 * another row of the same table, and parentId is indexed so that looking up children avoids a full
 * scan.
 */
package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting an item cascades through parentId to its children, and on down.
 */
@Entity(
    tableName = "media_item",
    foreignKeys = [
        ForeignKey(
            entity = MediaItem::class,
            parentColumns = ["id"],
            childColumns = ["parentId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["parentId"])]
)
/**
 * A null parentId marks a root row. An id of 0 lets Room assign the key on insert. Both timestamps
 * default to the moment the object is built. Nothing ties seasonNumber or episodeNumber to the
 * row's type.
 */
data class MediaItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: MediaItemType,
    val parentId: Long? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val identitySource: IdentitySource = IdentitySource.AUTO,
    val metadataSource: MetadataSource = MetadataSource.TMDB,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
