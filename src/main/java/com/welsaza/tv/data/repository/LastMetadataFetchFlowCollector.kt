/*
 * Emits the last-metadata-fetch value from each snapshot, null when unset; an unchanged value is
 * still re-emitted for every new upstream snapshot.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastMetadataFetchFlowCollector(
    private val collector: FlowCollector<Long?>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.lastMetadataFetch])
    }
}
