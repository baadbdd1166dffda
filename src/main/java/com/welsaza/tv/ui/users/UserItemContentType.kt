package com.welsaza.tv.ui.users

import com.welsaza.tv.data.db.entities.User

/**
 * Content-type provider for user items: same type for every user.
 */
internal class UserItemContentType(
    private val items: List<User>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Validate index is in range when requesting content type
        items[index]
        // Every user item shares the same null content type.
        return null
    }
}
