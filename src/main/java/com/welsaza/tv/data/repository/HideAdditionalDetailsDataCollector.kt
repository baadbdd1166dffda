/*
 * Maps each incoming preferences snapshot to the hide-additional-details flag and forwards that
 * single Boolean to the downstream collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HideAdditionalDetailsDataCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If the key is absent, the flag is false.
        collector.emit(value[repository.hideAdditionalDetailsData] ?: false)
    }
}
