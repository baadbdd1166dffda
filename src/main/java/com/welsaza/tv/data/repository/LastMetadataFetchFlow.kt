/*
 * Turns each upstream preferences snapshot into the stored last-metadata-fetch Long; every
 * collection runs the upstream flow through a fresh mapping collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastMetadataFetchFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        flow.collect(LastMetadataFetchFlowCollector(collector, repository))
    }
}
