package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A queued Trakt request waiting to be sent.
 *
 * `payloadJson` holds the request body as stored, `action` tells which kind
 * of request it is, and `attemptCount` counts the tries so far.
 */
@Entity(tableName = "trakt_scrobble_event")
/**
 * enqueuedAt defaults to construction time in milliseconds.
 */
data class TraktScrobbleEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val action: String,
    val payloadJson: String,
    val enqueuedAt: Long = System.currentTimeMillis(),
    val attemptCount: Int = 0,
)
