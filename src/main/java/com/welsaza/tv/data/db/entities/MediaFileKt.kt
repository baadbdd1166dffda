@file:JvmName("MediaFileKt")

package com.welsaza.tv.data.db.entities

// Keeps the first time the file went missing; only updatedAt moves forward.
fun MediaFile.markUnavailable(now: Long = System.currentTimeMillis()): MediaFile = copy(
    isAvailable = false,
    unavailableSince = unavailableSince ?: now,
    updatedAt = now,
)
