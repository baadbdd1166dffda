/*
 * Extracts the Trakt refresh token from every preferences snapshot and forwards it downstream,
 * emitting null when it is missing.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TraktRefreshTokenCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unlike the Boolean collectors, there is no default, and an absent key emits null.
        collector.emit(value[repository.traktRefreshToken])
    }
}
