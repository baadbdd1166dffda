/*
 * Reads the repository's traktLastHealthResult key from each Preferences snapshot and forwards
 * that string, or null when the key is unset, to the wrapped collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TraktLastHealthResultCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.traktLastHealthResult])
    }
}
