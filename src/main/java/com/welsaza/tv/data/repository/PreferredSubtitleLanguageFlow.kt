/*
 * Exposes the stored preferred subtitle language as a String flow. Collecting it collects the
 * upstream Preferences flow through a PreferredSubtitleLanguageFlowCollector built around the
 * caller's collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferredSubtitleLanguageFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(
            PreferredSubtitleLanguageFlowCollector<Preferences>(
                collector,
                repository
            )
        )
    }
}
