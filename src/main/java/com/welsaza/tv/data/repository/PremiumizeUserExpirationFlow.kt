/*
 * Exposes the Premiumize user expiration as a flow by collecting the upstream preferences flow
 * through the matching collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PremiumizeUserExpirationFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect starts its own upstream collection, and an unchanged value is emitted again
        // whenever any preference changes.
        upstream.collect(PremiumizeUserExpirationCollector(collector, repository))
    }
}
