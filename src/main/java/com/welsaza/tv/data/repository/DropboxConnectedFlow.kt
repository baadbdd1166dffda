/*
 * Turns a stream of preference snapshots into a stream of Boolean values for the Dropbox-connected
 * key, taking only that key object from the repository.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow], проецирующий настройки на флаг [UserPreferencesRepository.isDropboxConnected];
 * при отсутствии значения выдаёт false.
 */
internal class DropboxConnectedFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every upstream snapshot yields one emission, even when the flag has not changed since
        // the last one.
        upstream.collect { preferences ->
            collector.emit(preferences[repository.isDropboxConnected] ?: false)
        }
    }
}
