/*
 * For each snapshot, emits the string under the preferred-metadata-language key, or null if it was
 * never written; no fallback language is substituted here.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferredMetadataLanguageFlowCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.preferredMetadataLanguage])
    }
}
