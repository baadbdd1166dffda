/*
 * Emits the stored library-visibility flag for each snapshot; an unset key falls back to true, so
 * the setting reads as enabled until false is saved.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ShowGoogleDriveInLibraryFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.showGoogleDriveInLibrary] ?: true)
    }
}
