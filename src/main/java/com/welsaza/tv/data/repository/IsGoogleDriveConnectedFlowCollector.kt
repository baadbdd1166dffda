/*
 * Emits the connected flag from each snapshot, and an absent flag becomes false, so collectors see
 * a disconnected state until the flag is stored.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IsGoogleDriveConnectedFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[repository.isGoogleDriveConnected] ?: false
        )
    }
}
