/*
 * Reads the player stats flag from each preferences snapshot and forwards it to the wrapped
 * collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector for [DisplayPlayerStatsFlow]. */
class DisplayPlayerStatsFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    /**
     * Runs once per snapshot, so edits to unrelated preferences emit the same value again.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.displayPlayerStats] ?: false)
    }
}
