package com.welsaza.tv.data.db.entities

/**
 * Source instance entity for storing backend connection metadata
 */
data class SourceInstance(
    val id: String,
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
