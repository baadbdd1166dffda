/*
 * Maps MediaType to and from its constant name for a Room column.
 */
package com.welsaza.tv.data.db

import androidx.room.TypeConverter

/**
 * Convertisseur Room pour les types de médias.
 */
class MediaTypeConverter {
    @TypeConverter
    fun fromMediaType(mediaType: MediaType?): String? {
        return mediaType?.name
    }

    @TypeConverter
    fun toMediaType(name: String?): MediaType? {
        return try {
            // A null or unknown stored name becomes null instead of throwing.
            name?.let { MediaType.valueOf(it) }
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
