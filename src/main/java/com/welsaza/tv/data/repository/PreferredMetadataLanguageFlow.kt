/*
 * Projects the preferences stream onto the preferred-metadata-language string; nothing is cached,
 * so every collect restarts the upstream flow with a new collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferredMetadataLanguageFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(PreferredMetadataLanguageFlowCollector(collector, repository))
    }
}
