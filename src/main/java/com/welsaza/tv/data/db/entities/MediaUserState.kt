package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Per-user playback and library state for a single `MediaItem`, keyed by
 * (userId, mediaItemId).
 *
 * `lastPlayedAt` is the recency signal used to order the Continue Watching row.
 *
 * `isHidden` hides the item from library-wide views.
 *
 * `hiddenFromContinueWatching` hides the item from Continue Watching only.
 *
 * `customSortIndex` stores manual ordering for a parent's children.
 */
@Entity(
    tableName = "media_user_state",
    primaryKeys = ["userId", "mediaItemId"],
    foreignKeys = [
        ForeignKey(
            entity = User::class,
            parentColumns = ["id"],
            childColumns = ["userId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = MediaItem::class,
            parentColumns = ["id"],
            childColumns = ["mediaItemId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("mediaItemId")]
)
data class MediaUserState(
    val userId: String,
    val mediaItemId: Long,
    val updatedAt: Long = System.currentTimeMillis(),
    /** Stream duration in milliseconds; null until known. */
    val durationMs: Long? = null,
    /** Last known resume position. Null = no saved position. */
    val resumePositionMs: Long? = null,
    /** Epoch ms of the last play action. */
    val lastPlayedAt: Long? = null,
    /** Number of times the item was played. */
    val playCount: Int = 0,
    /** Completion flag. */
    val isCompleted: Boolean = false,
    val isFavourite: Boolean = false,
    val isHidden: Boolean = false,
    val hiddenFromContinueWatching: Boolean = false,
    /** Per-user manual order index for children inside a parent. */
    val customSortIndex: Int? = null,
    val subtitlesEnabled: Boolean = false,
    /** Subtitle timing offset in milliseconds. */
    val subtitleOffsetMs: Long = 0L,
    /** Key of the last picked subtitle. */
    val lastSubtitleKey: String? = null,
    /**
     * Explicit `MediaFile` the user wants for this item. Null when no
     * manual pick has been made.
     */
    val preferredFileId: Long? = null,
)
