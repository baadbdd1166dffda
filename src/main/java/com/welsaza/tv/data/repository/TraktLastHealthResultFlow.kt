/*
 * Maps a Preferences flow to its traktLastHealthResult value: every collect wraps the downstream
 * collector in a new TraktLastHealthResultCollector, and unchanged values are emitted again.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TraktLastHealthResultFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(TraktLastHealthResultCollector(collector, repository))
    }
}
