/*
 * Exposes the stored subtitle style as a nullable String flow. Each collection routes the upstream
 * Preferences through a SubtitleStyleFlowCollector built around the caller's collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubtitleStyleFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(
            SubtitleStyleFlowCollector<Preferences>(
                collector,
                repository
            )
        )
    }
}
