/*
 * Looks up the client id key in each snapshot and forwards the result, which is null if the key
 * was never written or was removed.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveClientIdFlowCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[repository.googleDriveClientId]
        )
    }
}
