/*
 * Decodes the pending sync entries in each preferences snapshot into SyncRequest objects for a
 * downstream collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class PendingSyncRequestsFlowCollector(
    private val collector: FlowCollector<List<SyncRequest>>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        return collector.emit(
            value[repository.pendingSyncSourceIds]
                ?.map { encoded -> SyncRequest.decode(encoded) }
                .orEmpty(),
        )
    }
}
