/*
 * Forwards the stored Trakt access token from each preferences snapshot, emitting null when the
 * key is unset.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TraktAccessTokenCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // There is no fallback value, so downstream code must handle null.
        collector.emit(value[repository.traktAccessToken])
    }
}
