/*
 * Reads the auto-refresh library flag from each preferences snapshot it receives and forwards
 * exactly one Boolean downstream per snapshot.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoRefreshLibraryCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If the key is absent, the flag is true.
        collector.emit(value[repository.autoRefreshLibrary] ?: true)
    }
}
