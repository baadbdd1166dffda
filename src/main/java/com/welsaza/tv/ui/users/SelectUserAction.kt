package com.welsaza.tv.ui.users

import com.welsaza.tv.data.db.entities.User

/**
 * Click action for a profile card in UserSelectionScreen's items list.
 * Calls viewModel.selectUser for the specific user and then triggers onUserSelected callback.
 */
internal class SelectUserAction(
    private val viewModel: UserSelectionViewModel,
    private val user: User,
    private val onUserSelected: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        // selectUser only launches a coroutine, so onUserSelected may run before the active user
        // is stored.
        viewModel.selectUser(user.id)
        onUserSelected()
    }
}
