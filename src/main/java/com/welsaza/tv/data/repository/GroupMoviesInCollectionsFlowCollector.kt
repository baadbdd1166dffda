/*
 * Reads the collection grouping flag from each preferences snapshot for the wrapped collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class GroupMoviesInCollectionsFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: UserPreferencesRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields true, so grouping stays on until false is stored.
        return collector.emit(value[repository.groupMoviesInCollections] ?: true)
    }
}
