package com.welsaza.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that emits whether player stats should be displayed (default: false).
 */
val UserPreferencesRepository.DisplayPlayerStatsFlow: Flow<Boolean>
    get() = object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // Each collect starts its own upstream collection; no state is shared between
            // collectors.
            userPreferencesFlow.collect(DisplayPlayerStatsFlowCollector(collector, this@DisplayPlayerStatsFlow))
        }
    }
