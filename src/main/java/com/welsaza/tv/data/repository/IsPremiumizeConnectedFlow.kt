/*
 * Exposes the Premiumize connection flag as a flow by collecting the upstream preferences flow
 * through the matching collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsPremiumizeConnectedFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts its own upstream collection, and an unchanged flag is emitted again
        // whenever any preference changes.
        upstream.collect(IsPremiumizeConnectedCollector(collector, repository))
    }
}
