/*
 * Exposes the stored audio passthrough mode as a cold flow, so each collection subscribes to the
 * repository's preferences afresh.
 */
package com.welsaza.tv.data.repository

import com.welsaza.tv.data.AudioPassthroughMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

val UserPreferencesRepository.AudioPassthroughModeFlow: Flow<AudioPassthroughMode>
    get() = object : Flow<AudioPassthroughMode> {
        override suspend fun collect(collector: FlowCollector<AudioPassthroughMode>) {
            // Each Preferences snapshot is decoded by the wrapping collector before it reaches the
            // caller.
            userPreferencesFlow.collect(AudioPassthroughModeFlowCollector(collector, this@AudioPassthroughModeFlow))
        }
    }
