/*
 * Maps each Preferences snapshot to the value under the repository's preferredAudioLanguage key
 * and forwards it downstream, emitting "en" whenever that key is absent.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferredAudioLanguageFlowCollector<T>(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T> {

    /**
     * The cast requires every upstream value to be Preferences, and any other type throws
     * ClassCastException.
     */
    override suspend fun emit(value: T) {
        collector.emit((value as Preferences)[repository.preferredAudioLanguage] ?: "en")
    }
}
