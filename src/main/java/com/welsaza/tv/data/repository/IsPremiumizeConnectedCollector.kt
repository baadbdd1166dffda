/*
 * Turns each preferences snapshot it receives into the Premiumize connection flag for the wrapped
 * collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IsPremiumizeConnectedCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key counts as disconnected, so false is emitted.
        collector.emit(value[repository.isPremiumizeConnected] ?: false)
    }
}
