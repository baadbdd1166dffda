/*
 * Feeds the collector the stored settings for the given user, or one null when the user is null,
 * which the settings mappers here turn into their defaults.
 */
package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun MoviesViewModel.emitUserSettings(
    collector: FlowCollector<UserSettings?>,
    user: User?,
) {
    collector.emitAll(
        user?.let {
            userSettingsDao.getSettingsForUser(it.id)
        } ?: flowOf(null),
    )
}
