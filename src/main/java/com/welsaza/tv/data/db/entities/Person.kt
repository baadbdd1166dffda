package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cast/crew member.
 */
@Entity(tableName = "person")
data class Person(
    @PrimaryKey val id: Int,
    val name: String,
    val profilePath: String?,
    val updatedAt: Long,
)
