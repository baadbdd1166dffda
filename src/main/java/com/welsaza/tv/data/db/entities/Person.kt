package com.welsaza.tv.data.db.entities

/**
 * Cast/crew member.
 */
data class Person(
    val id: Int,
    val name: String,
    val profilePath: String?,
    val updatedAt: Long,
)
