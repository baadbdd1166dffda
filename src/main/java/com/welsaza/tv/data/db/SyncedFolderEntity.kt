/*
 * One synced folder per path, defaulting to DROPBOX with no cursor yet.
 */
package com.welsaza.tv.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "synced_folders")
data class SyncedFolderEntity(
    @PrimaryKey val path: String,
    val source: MediaSource = MediaSource.DROPBOX,
    val cursor: String? = null
)
