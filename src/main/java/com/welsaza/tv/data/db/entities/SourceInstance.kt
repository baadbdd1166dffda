package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Source instance entity for storing backend connection metadata
 */
@Entity(tableName = "source_instance")
data class SourceInstance(
    @PrimaryKey val id: String,
    val sourceType: SourceType,
    val displayName: String? = null,
    val host: String? = null,
    val port: Int? = null,
    val rootPath: String? = null,
    val credentialUuid: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val lastConnectionCheckAt: Long? = null,
    val lastConnectionStatus: ConnectionStatus = ConnectionStatus.UNKNOWN,
    val lastErrorMessage: String? = null,
    val isEnabled: Boolean = true,
    val trustSelfSignedCerts: Boolean = false,
    val includeSavedLinks: Boolean = true
)
