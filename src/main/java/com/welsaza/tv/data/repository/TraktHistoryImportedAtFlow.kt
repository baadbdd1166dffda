/*
 * Maps a Preferences flow to its traktHistoryImportedAt Long: every collect wraps the downstream
 * collector in a new TraktHistoryImportedAtCollector, and unchanged values are emitted again.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TraktHistoryImportedAtFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(TraktHistoryImportedAtCollector(collector, repository))
    }
}
