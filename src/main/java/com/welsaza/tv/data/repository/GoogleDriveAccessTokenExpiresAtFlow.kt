/*
 * Turns a flow of Preferences snapshots into a flow of the stored access-token expiry time,
 * emitting one value for each upstream snapshot.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveAccessTokenExpiresAtFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Suspends until the upstream flow completes, and errors from either side propagate out of
        // this call.
        upstream.collect(
            GoogleDriveAccessTokenExpiresAtFlowCollector(collector, repository)
        )
    }
}
