/*
 * Reads showDropboxInLibrary from each Preferences snapshot and forwards it. An unset key yields
 * true, so the entry counts as shown until it is explicitly disabled.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ShowDropboxInLibraryFlowCollector<T>(private val collector: FlowCollector<Boolean>, private val repository: UserPreferencesRepository) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val showDropbox = (value as Preferences)[repository.showDropboxInLibrary] ?: true
        collector.emit(showDropbox)
    }
}
