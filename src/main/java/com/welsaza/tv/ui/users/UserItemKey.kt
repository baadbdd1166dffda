package com.welsaza.tv.ui.users

import com.welsaza.tv.data.db.entities.User

/**
 * Key provider for user items in the lazy list.
 */
internal class UserItemKey(
    private val key: (index: Int, item: User) -> Any,
    private val items: List<User>
) : Function1<Int, Any> {
    /**
     * The key sees both index and user; an index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
