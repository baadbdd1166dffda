/*
 * Room entity storing one synced folder per row, tied to a SourceInstance through
 * sourceInstanceId. Deleting the parent SourceInstance row also deletes its folders, through the
 * cascading foreign key. The unique index on sourceInstanceId plus pathLower stops one instance
 * from holding two rows with the same pathLower value, so inserting such a duplicate fails unless
 * the insert sets another conflict strategy.
 */
package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A folder on a source instance that is synced, with its scan settings and
 * the state of its last sync and connection check.
 */
@Entity(
    tableName = "synced_folder_v2",
    foreignKeys = [
        ForeignKey(
            entity = SourceInstance::class,
            parentColumns = ["id"],
            childColumns = ["sourceInstanceId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("sourceInstanceId"),
        Index("pathLower"),
        Index(value = ["sourceInstanceId", "pathLower"], unique = true),
        Index("enabled")
    ]
)
/**
 * Room assigns id on insert while it is still 0. createdAt and updatedAt default to construction
 * time in milliseconds, and copy() keeps their old values unless new ones are passed.
 */
data class SyncedFolderV2(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sourceInstanceId: String,
    val path: String,
    val pathLower: String,
    val displayName: String? = null,
    val enabled: Boolean = true,
    val contentHint: ContentHint = ContentHint.UNKNOWN,
    val scanMode: ScanMode = ScanMode.RECURSIVE,
    val maxDepth: Int? = null,
    val includeExtensions: String? = null,
    val excludeExtensions: String? = null,
    val excludePathPatterns: String? = null,
    val followSymlinks: Boolean = false,
    val allowDeletes: Boolean = false,
    val priority: Int = 0,
    val cursor: String? = null,
    val lastSuccessfulSyncAt: Long? = null,
    val lastConnectionStatus: ConnectionStatus = ConnectionStatus.UNKNOWN,
    val lastConnectionCheckAt: Long? = null,
    val lastErrorMessage: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
