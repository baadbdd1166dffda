/*
 * Indexes each snapshot with the repository's realDebridClientId key and forwards the value, which
 * is null whenever that key is absent.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class RealDebridClientIdFlowCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(
            value[repository.realDebridClientId]
        )
    }
}
