/*
 * Exposes the stored auto frame rate mode as a cold flow, so each collection subscribes to the
 * repository's preferences afresh.
 */
package com.welsaza.tv.data.repository

import com.welsaza.tv.data.AutoFrameRateMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

val UserPreferencesRepository.AutoFrameRateModeFlow: Flow<AutoFrameRateMode>
    get() = object : Flow<AutoFrameRateMode> {
        override suspend fun collect(collector: FlowCollector<AutoFrameRateMode>) {
            // Every preferences update passes through the collector, which maps it to a mode.
            userPreferencesFlow.collect(AutoFrameRateModeFlowCollector(collector, this@AutoFrameRateModeFlow))
        }
    }
