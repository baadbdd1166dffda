/*
 * Turns each preferences snapshot into an AutoFrameRateMode for a downstream collector, and uses
 * AUTO when no name is stored.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences

import com.welsaza.tv.data.AutoFrameRateMode

import kotlinx.coroutines.flow.FlowCollector

class AutoFrameRateModeFlowCollector(
    private val collector: FlowCollector<AutoFrameRateMode>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // valueOf throws IllegalArgumentException for a stored name that matches no constant.
        return collector.emit(AutoFrameRateMode.valueOf(value[repository.autoFrameRateModeKey] ?: AutoFrameRateMode.AUTO.name))
    }
}
