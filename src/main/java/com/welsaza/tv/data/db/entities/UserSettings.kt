/*
 * Room entity holding one row of per-user subtitle, audio, library, metadata and playback
 * preferences, tied to a user through userId.
 */
package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * userId is both the primary key and the foreign key, so each user has at most one settings row,
 * and that row is deleted with the user.
 */
@Entity(
    tableName = "user_settings",
    primaryKeys = ["userId"],
    foreignKeys = [
        ForeignKey(
            entity = User::class,
            parentColumns = ["id"],
            childColumns = ["userId"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * updatedAt is set only at construction; copy() keeps the old value unless a new one is passed.
 */
data class UserSettings(
    val userId: String,
    val preferredAudioLanguage: String? = null,
    val preferredSubtitleLanguage: String? = null,
    val subtitlesEnabledByDefault: Boolean = false,
    val defaultLibraryLayout: LibraryLayout = LibraryLayout.LIST,
    val groupMoviesInCollections: Boolean = true,
    val prioritizeLocalArtwork: Boolean = true,
    val preferredMetadataLanguage: String? = null,
    val autoSkipSegments: Boolean = false,
    val autoPlayNext: Boolean = false,
    val displayPlayerStats: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis(),
)
