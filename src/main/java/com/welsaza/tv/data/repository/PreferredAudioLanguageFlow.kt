/*
 * Exposes the stored preferred audio language as a String flow. Each collection wraps the caller's
 * collector in a PreferredAudioLanguageFlowCollector and collects the upstream Preferences flow
 * through it.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferredAudioLanguageFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call builds a fresh collector, so no state is shared between collectors. An
        // exception from the downstream emit propagates out of this upstream collect.
        flow.collect(
            PreferredAudioLanguageFlowCollector<Preferences>(
                collector,
                repository
            )
        )
    }
}
