/*
 * Maps the Preferences flow to the stored client id read through realDebridClientId, emitting once
 * per upstream snapshot, with null when no id is saved.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RealDebridClientIdFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            RealDebridClientIdFlowCollector(collector, repository)
        )
    }
}
