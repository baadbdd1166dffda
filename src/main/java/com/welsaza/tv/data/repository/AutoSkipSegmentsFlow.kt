package com.welsaza.tv.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that emits whether segment auto-skip is enabled (default: false).
 */
val UserPreferencesRepository.AutoSkipSegmentsFlow: Flow<Boolean>
    get() = object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // Emits the resolved flag for every preferences update, so downstream code sees
            // repeated identical values.
            userPreferencesFlow.collect(AutoSkipSegmentsFlowCollector(collector, this@AutoSkipSegmentsFlow))
        }
    }
