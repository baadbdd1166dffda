/*
 * Maps each preferences snapshot to the Dolby Vision profile 7 flag and forwards that Boolean to
 * the wrapped collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DisableDolbyVisionProfile7Collector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields false, whereas the auto-refresh flag defaults to true.
        collector.emit(value[repository.disableDolbyVisionProfile7] ?: false)
    }
}
