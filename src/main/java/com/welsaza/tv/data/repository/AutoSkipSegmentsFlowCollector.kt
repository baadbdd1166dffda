/*
 * Reads the segment auto-skip flag from each preferences snapshot and forwards it to the wrapped
 * collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector for [AutoSkipSegmentsFlow]. */
class AutoSkipSegmentsFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    /**
     * Runs once per snapshot, so a change to any other preference emits the same flag again.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.autoSkipSegments] ?: false)
    }
}
