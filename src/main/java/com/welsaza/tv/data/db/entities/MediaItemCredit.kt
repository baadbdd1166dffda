/*
 * Join table linking a media item to a person, with one row per credit that carries an optional
 * character or job and a billing order.
 */
package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting either the media item or the person removes its credit rows. Both foreign-key columns
 * are indexed for those cascades and for per-item or per-person lookups.
 */
@Entity(
    tableName = "media_item_credit",
    foreignKeys = [
        ForeignKey(
            entity = MediaItem::class,
            parentColumns = ["id"],
            childColumns = ["mediaItemId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Person::class,
            parentColumns = ["id"],
            childColumns = ["personId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("mediaItemId"),
        Index("personId")
    ]
)
data class MediaItemCredit(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val mediaItemId: Long,
    val personId: Int,
    val character: String?,
    val job: String?,
    val billingOrder: Int
)
