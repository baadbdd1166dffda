/*
 * Turns preference snapshots into a non-null Boolean library-visibility setting; each collect
 * subscribes upstream through the paired collector, which supplies the default.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShowGoogleDriveInLibraryFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ShowGoogleDriveInLibraryFlowCollector(collector, repository))
    }
}
