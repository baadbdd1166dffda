/*
 * Extracts the refresh-token key from each snapshot and passes it on unchanged, so a missing token
 * reaches the collector as null.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveRefreshTokenFlowCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[repository.googleDriveRefreshToken]
        )
    }
}
