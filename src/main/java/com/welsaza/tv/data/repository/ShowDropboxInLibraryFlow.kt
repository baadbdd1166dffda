/*
 * Exposes the showDropboxInLibrary setting as a Boolean flow by collecting the upstream
 * Preferences flow through a ShowDropboxInLibraryFlowCollector that wraps the caller's collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShowDropboxInLibraryFlow(private val flow: Flow<Preferences>, private val repository: UserPreferencesRepository) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ShowDropboxInLibraryFlowCollector<Preferences>(collector, repository))
    }
}
