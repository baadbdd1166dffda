/*
 * Emits the client secret key's value for each snapshot, and because the downstream emit suspends,
 * the upstream waits until the consumer accepts it.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveClientSecretFlowCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[repository.googleDriveClientSecret]
        )
    }
}
