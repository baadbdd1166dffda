/*
 * Reads the Long stored under the repository's traktLastHealthCheckAt key from each Preferences
 * snapshot and forwards it, or null when it is unset, downstream.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TraktLastHealthCheckAtCollector(
    private val collector: FlowCollector<Long?>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.traktLastHealthCheckAt])
    }
}
