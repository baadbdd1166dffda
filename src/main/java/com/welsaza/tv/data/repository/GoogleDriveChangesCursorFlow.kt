/*
 * Narrows a stream of preference snapshots to the changes-cursor string; each collect wraps the
 * downstream collector and subscribes to the upstream flow afresh.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveChangesCursorFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(GoogleDriveChangesCursorFlowCollector(collector, repository))
    }
}
