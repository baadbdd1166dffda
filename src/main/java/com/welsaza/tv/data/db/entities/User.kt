/*
 * Room entity for the user table, keyed by a string id; both timestamps default to the clock time
 * when the object is constructed.
 */
package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user")
data class User(
    @PrimaryKey val id: String,
    val displayName: String,
    val avatarId: String? = null,
    val ageRestrictionLevel: Int? = null,
    val isAdmin: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
)
