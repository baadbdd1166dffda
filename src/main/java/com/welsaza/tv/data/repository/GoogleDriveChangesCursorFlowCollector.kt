/*
 * For every preference snapshot, forwards the value stored under the repository's changes-cursor
 * key, or null when that key is absent.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveChangesCursorFlowCollector(
    private val collector: FlowCollector<String?>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.googleDriveChangesCursor])
    }
}
