package com.welsaza.tv.data.db

import androidx.room.TypeConverter

/**
 * Converters Room pour les enums de métadonnées enrichies.
 */
class TrackKindConverter {
    /**
     * valueOf throws IllegalArgumentException on an unknown name, unlike toMediaType.
     */
    @TypeConverter
    fun toTrackKind(value: String): TrackKind = TrackKind.valueOf(value)

    @TypeConverter
    fun fromTrackKind(value: TrackKind): String = value.name
}
