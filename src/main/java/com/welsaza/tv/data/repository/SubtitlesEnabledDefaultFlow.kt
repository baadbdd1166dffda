/*
 * Exposes the subtitlesEnabledDefault setting as a Boolean flow. Collecting it collects the
 * upstream Preferences flow through a SubtitlesEnabledDefaultFlowCollector that wraps the caller's
 * collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubtitlesEnabledDefaultFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            SubtitlesEnabledDefaultFlowCollector<Preferences>(
                collector,
                repository
            )
        )
    }
}
