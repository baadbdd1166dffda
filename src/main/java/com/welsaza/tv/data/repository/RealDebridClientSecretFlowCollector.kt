/*
 * Emits the client-secret string from each snapshot exactly as stored, or null when the key is
 * missing, with no validation or default.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class RealDebridClientSecretFlowCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.realDebridClientSecret])
    }
}
