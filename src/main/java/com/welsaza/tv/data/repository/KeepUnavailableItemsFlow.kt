/*
 * Exposes the keep-unavailable-items setting as a cold Boolean flow, wrapping each downstream
 * collector in KeepUnavailableItemsCollector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KeepUnavailableItemsFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every collect call starts a separate upstream collection and builds a fresh collector
        // around the caller's.
        upstream.collect(KeepUnavailableItemsCollector(collector, repository))
    }
}
