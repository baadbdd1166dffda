package com.welsaza.tv.data.db

import androidx.room.TypeConverter

/** * Converter for CollectionSource enum to String for Room */
class CollectionSourceConverter {
    @TypeConverter
    fun fromSource(source: CollectionSource): String {
        return source.name
    }

    @TypeConverter
    fun toSource(name: String): CollectionSource {
        // A stored name that matches no constant, such as one for a renamed constant, becomes USER
        // instead of throwing.
        return try {
            CollectionSource.valueOf(name)
        } catch (e: IllegalArgumentException) {
            // Default to USER for safety
            CollectionSource.USER
        }
    }
}
