/*
 * Turns each Preferences snapshot into the value stored under preferredSubtitleLanguage and
 * forwards it downstream. It falls back to "en" when the key is unset, and values must be
 * Preferences.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferredSubtitleLanguageFlowCollector<T>(
    private val collector: FlowCollector<String>,
    private val repository: UserPreferencesRepository
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit((value as Preferences)[repository.preferredSubtitleLanguage] ?: "en")
    }
}
