@file:JvmName("MediaUserStateKt")

package com.welsaza.tv.data.db.entities

/**
 * Minimum stored position before an item is treated as resumable.
 */
const val MIN_RESUME_POSITION_MS = 30_000L
