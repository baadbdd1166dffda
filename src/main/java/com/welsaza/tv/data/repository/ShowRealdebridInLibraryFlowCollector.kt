/*
 * Reads showRealdebridInLibrary from each Preferences snapshot and forwards it. A missing key
 * yields true, so the entry counts as shown until it is explicitly turned off.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ShowRealdebridInLibraryFlowCollector<T>(private val collector: FlowCollector<Boolean>, private val repository: UserPreferencesRepository) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val showRealdebrid = (value as Preferences)[repository.showRealdebridInLibrary] ?: true
        collector.emit(showRealdebrid)
    }
}
