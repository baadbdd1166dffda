/*
 * Turns an upstream preferences flow into a cold Boolean flow of the hide-additional-details
 * setting, one value per upstream snapshot.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HideAdditionalDetailsDataFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Suspends until the upstream flow completes, with every emission passing through the
        // mapping collector.
        upstream.collect(HideAdditionalDetailsDataCollector(collector, repository))
    }
}
