/*
 * Models a user profile; only username and ids have no default values.
 */
package com.welsaza.tv.network

data class TraktUser(
    val username: String,
    val name: String? = null,
    val vip: Boolean = false,
    val ids: TraktUserIds,
    val images: TraktUserImages? = null
)
