/*
 * Exposes the auto-refresh library setting as a cold Boolean flow by wrapping every downstream
 * collector in AutoRefreshLibraryCollector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoRefreshLibraryFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call starts its own upstream collection, so no preferences are read until
        // something collects.
        upstream.collect(AutoRefreshLibraryCollector(collector, repository))
    }
}
