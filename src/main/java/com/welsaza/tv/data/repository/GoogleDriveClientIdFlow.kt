/*
 * Exposes the stored client id as a flow and re-emits it on every upstream Preferences snapshot,
 * even when the id itself has not changed.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveClientIdFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            GoogleDriveClientIdFlowCollector(collector, repository)
        )
    }
}
