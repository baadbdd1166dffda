/*
 * Exposes the showRealdebridInLibrary setting as a Boolean flow by collecting the upstream
 * Preferences flow through a ShowRealdebridInLibraryFlowCollector that wraps the caller's
 * collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShowRealdebridInLibraryFlow(private val flow: Flow<Preferences>, private val repository: UserPreferencesRepository) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ShowRealdebridInLibraryFlowCollector<Preferences>(collector, repository))
    }
}
