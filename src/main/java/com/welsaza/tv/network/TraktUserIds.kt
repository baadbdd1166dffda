/*
 * Identifies a user by a required slug and an optional uuid.
 */
package com.welsaza.tv.network

data class TraktUserIds(
    val slug: String,
    val uuid: String? = null
)
