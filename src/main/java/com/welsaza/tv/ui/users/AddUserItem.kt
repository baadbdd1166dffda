/*
 * Renders the add-user card as a lazy-list item body by handing onAddUser to AddUserCard, unless
 * the composer lets it skip.
 */
package com.welsaza.tv.ui.users

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

/**
 * Item content for the "Add User" card.
 */
internal class AddUserItem(
    private val onAddUser: () -> Unit
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Skipping must call skipToGroupEnd so the composer steps past this item's recorded
        // content.
        if (changed and 0x51 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        AddUserCard(onAddUser, composer, 0)
    }
}
