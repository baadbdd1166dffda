/*
 * Exposes the queued sync requests as a cold flow, and decodes the stored encoded entries again on
 * each preferences change.
 */
package com.welsaza.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

val UserPreferencesRepository.PendingSyncRequestsFlow: Flow<List<SyncRequest>>
    get() = object : Flow<List<SyncRequest>> {
        override suspend fun collect(collector: FlowCollector<List<SyncRequest>>) {
            userPreferencesFlow.collect(PendingSyncRequestsFlowCollector(collector, this@PendingSyncRequestsFlow))
        }
    }
