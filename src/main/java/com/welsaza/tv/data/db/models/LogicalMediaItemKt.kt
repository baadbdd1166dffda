/*
 * Narrows the user state carried by combined items to one user, for a single item or across a
 * list.
 */
@file:JvmName("LogicalMediaItemKt")

package com.welsaza.tv.data.db.models

/**
 * per-user 状态只保留属于当前用户的，其他用户的状态一律清空。
 */
fun LogicalMediaItem.scopedToUser(userId: String?): LogicalMediaItem {
    val scopedUserState = userState?.takeIf { it.userId == userId }
    // A null state or one owned by the given user returns the same instance without copying.
    if (scopedUserState == userState) return this
    return copy(userState = scopedUserState)
}

fun List<LogicalMediaItem>.scopedToUser(userId: String?): List<LogicalMediaItem> =
    map { it.scopedToUser(userId) }
