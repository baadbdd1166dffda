package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.User
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Picks which settings flow to follow for a user and forwards it into the caller's collector.
 */
class SettingsViewModelSettingsLookup(
    private val viewModel: SettingsViewModel
) {
    // Emits the settings of the given user, or a single null when no user is set
    suspend operator fun invoke(collector: FlowCollector<Any?>, user: User?) {
        val upstream = if (user != null) {
            viewModel.userSettingsDao.getSettingsForUser(user.id)
        } else {
            flowOf(null)
        }
        // Suspends while the chosen flow keeps emitting; with no user it returns after the one
        // null.
        collector.emitAll(upstream)
    }
}
