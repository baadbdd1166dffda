/*
 * Reads the last-sync-refresh Long from each snapshot and emits it downstream; an absent key
 * yields null, so callers must handle unset values.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastSyncRefreshFlowCollector(
    private val collector: FlowCollector<Long?>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.lastSyncRefresh])
    }
}
