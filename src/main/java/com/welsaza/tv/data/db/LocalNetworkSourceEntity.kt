/*
 * Room row for one saved network source; an id of 0 makes Room assign the key on insert.
 */
package com.welsaza.tv.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "local_network_options")
data class LocalNetworkSourceEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val ipAddress: String,
    val name: String? = null,
    val credentialUuid: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)
