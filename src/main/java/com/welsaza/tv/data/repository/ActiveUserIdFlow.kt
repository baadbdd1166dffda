/*
 * Maps a Preferences flow to its activeUserId value: each collect builds a fresh
 * ActiveUserIdCollector, and repeated equal values still reach the downstream collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveUserIdFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ActiveUserIdCollector(collector, repository))
    }
}
