package com.welsaza.tv.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.TypeConverters

/**
 * Entité Room représentant une piste (vidéo, audio ou sous-titre) d'un fichier
 * multimédia, embarquée ou externe.
 *
 * ForeignKey : CASCADE sur la suppression du fichier.
 */
@Entity(
    tableName = "media_tracks",
    primaryKeys = ["mediaItemId", "groupIndex", "trackIndex"],
    foreignKeys = [
        ForeignKey(
            entity = MediaItemEntity::class,
            parentColumns = ["path"],
            childColumns = ["mediaItemId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("mediaItemId"),
        Index("mediaItemId", "kind"),
        Index("mediaItemId", "source")
    ]
)
/**
 * Upserting a track with the same mediaItemId, groupIndex and trackIndex replaces it. mediaItemId
 * must equal an existing MediaItemEntity path, and deleting that row deletes its tracks. The
 * timestamp defaults are read when the object is built, so an upsert also rewrites createdAt.
 */
data class MediaTrack(
    val mediaItemId: String,

    val groupIndex: Int,
    val trackIndex: Int,

    @TypeConverters(TrackKindConverter::class)
    val kind: TrackKind,

    val language: String?,
    val label: String?,
    val format: String?,
    val isDefault: Boolean = false,
    val isForced: Boolean = false,

    @TypeConverters(TrackSourceConverter::class)
    val source: TrackSource,

    /** Chemin web local ou URL distante pour sous-titres externes */
    val url: String? = null,

    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
