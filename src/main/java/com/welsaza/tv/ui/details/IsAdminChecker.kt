/*
 * Returns true only when a user with activeUserId exists and its isAdmin equals true.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.User

class IsAdminChecker {
    fun check(activeUserId: String, users: List<User>): Boolean {
        return users.find { it.id == activeUserId }?.isAdmin == true
    }
}
