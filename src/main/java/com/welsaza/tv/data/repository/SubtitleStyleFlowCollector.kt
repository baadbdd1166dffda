/*
 * Forwards the value under the repository's subtitleStyle key from every Preferences snapshot
 * unchanged and with no fallback, so downstream consumers must handle the null case themselves.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SubtitleStyleFlowCollector<T>(private val collector: FlowCollector<String?>, private val repository: UserPreferencesRepository) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Emits null when no style has been stored
        val style = (value as Preferences)[repository.subtitleStyle]
        collector.emit(style)
    }
}
