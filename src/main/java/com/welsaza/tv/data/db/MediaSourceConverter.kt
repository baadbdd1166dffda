/*
 * Stores MediaSource as its enum name; valueOf throws IllegalArgumentException when a stored
 * string matches no constant.
 */
package com.welsaza.tv.data.db

import androidx.room.TypeConverter

class MediaSourceConverter {
    @TypeConverter
    fun toMediaSource(value: String): MediaSource {
        return MediaSource.valueOf(value)
    }

    @TypeConverter
    fun fromMediaSource(value: MediaSource): String {
        return value.name
    }
}
