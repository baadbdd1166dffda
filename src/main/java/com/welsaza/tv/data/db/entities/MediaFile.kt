/*
 * Defines the Room table of media files. Each row is one file path tied to a media item and a
 * source instance, with availability state and format details from probing. Deleting the parent
 * item or source instance also deletes its rows.
 */
package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on pathLower rejects a second row whose path differs only in letter case. The
 * probeFetchState index lets lookups by probe state skip a full table scan.
 */
@Entity(
    tableName = "media_files",
    foreignKeys = [
        ForeignKey(
            entity = MediaItem::class,
            parentColumns = ["id"],
            childColumns = ["mediaItemId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SourceInstance::class,
            parentColumns = ["id"],
            childColumns = ["sourceInstanceId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("mediaItemId"),
        Index("sourceInstanceId"),
        Index("syncedFolderId"),
        Index(value = ["pathLower"], unique = true),
        Index("probeFetchState")
    ]
)
/**
 * An id of 0 lets Room assign the key on insert. Nothing here derives pathLower from path, so
 * callers must set both.
 */
data class MediaFile(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val mediaItemId: Long,
    val sourceInstanceId: String,
    val syncedFolderId: Long? = null,
    val path: String,
    val pathLower: String,
    val filename: String,
    val packName: String? = null,
    val source: MediaSource,
    val isAvailable: Boolean = true,
    val unavailableSince: Long? = null,
    val fileSizeBytes: Long? = null,
    val durationMs: Long? = null,
    val partNumber: Int? = null,
    val partLabel: String? = null,
    val probeFetchState: FetchState = FetchState.NEVER,
    val lastProbeAttemptAt: Long? = null,
    val containerFormat: ContainerFormat? = null,
    val resolutionClass: ResolutionClass? = null,
    val videoHdrType: VideoHdrType? = null,
    val audioBestCodec: AudioCodec? = null,
    val audioChannelsMax: Float? = null,
    val hasAtmos: Boolean = false,
    val hasTrueHd: Boolean = false,
    val hasDtsHd: Boolean = false,
    val hasDtsX: Boolean = false,
    val hasSubtitles: Boolean = false,
    val hasExternalSubtitles: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
)
