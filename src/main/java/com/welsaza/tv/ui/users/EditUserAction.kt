package com.welsaza.tv.ui.users

import com.welsaza.tv.data.db.entities.User

/**
 * Edit action for a profile card in UserSelectionScreen's items list.
 * Passes the specific user's ID to onEditUser.
 */
internal class EditUserAction(
    private val onEditUser: (String) -> Unit,
    private val user: User
) : Function0<Unit> {
    /**
     * The user is fixed at construction, so a changed user needs a new instance.
     */
    override fun invoke() {
        onEditUser(user.id)
    }
}
