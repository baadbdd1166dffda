/*
 * True only if the first user with this id is an admin; no match gives false.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.entities.User

private suspend fun isAdminUser(userId: String, list: List<User>): Boolean {
    return list.firstOrNull { it.id == userId }?.isAdmin == true
}
