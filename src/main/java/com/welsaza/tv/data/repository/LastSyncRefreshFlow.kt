/*
 * Exposes the last-sync-refresh Long as its own Flow by routing every collection of the
 * preferences flow through a dedicated key-reading collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastSyncRefreshFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        flow.collect(LastSyncRefreshFlowCollector(collector, repository))
    }
}
