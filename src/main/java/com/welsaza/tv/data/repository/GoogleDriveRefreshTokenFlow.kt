/*
 * Adapts the Preferences flow into a flow of the stored refresh token, and each collect call
 * starts a separate collection of the upstream flow.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveRefreshTokenFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            GoogleDriveRefreshTokenFlowCollector(collector, repository)
        )
    }
}
