/*
 * Reads the expiry key from each snapshot and emits it downstream, so an absent key yields null
 * rather than an error.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveAccessTokenExpiresAtFlowCollector(
    private val collector: FlowCollector<Long?>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[repository.googleDriveAccessTokenExpiresAt]
        )
    }
}
