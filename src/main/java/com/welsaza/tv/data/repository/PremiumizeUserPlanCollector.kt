/*
 * Turns each preferences snapshot it receives into the stored Premiumize user plan string for the
 * wrapped collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PremiumizeUserPlanCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits null.
        collector.emit(value[repository.premiumizeUserPlan])
    }
}
