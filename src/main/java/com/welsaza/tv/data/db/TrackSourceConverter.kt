package com.welsaza.tv.data.db

import androidx.room.TypeConverter

/**
 * Stores TrackSource as its name; toTrackSource throws on any unknown or renamed stored value.
 */
class TrackSourceConverter {
    @TypeConverter
    fun toTrackSource(value: String): TrackSource = TrackSource.valueOf(value)

    @TypeConverter
    fun fromTrackSource(value: TrackSource): String = value.name
}
