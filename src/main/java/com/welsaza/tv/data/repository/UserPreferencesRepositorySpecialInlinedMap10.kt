/*
 * Turns each preferences snapshot from the wrapped flow into the isRealdebridConnected flag,
 * emitting one Boolean per snapshot.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesRepositorySpecialInlinedMap10(private val flow: Flow<Preferences>, private val repository: UserPreferencesRepository): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect { value ->
          val preferences = value
          // An absent key counts as false, so a store that never saved this flag reports not
          // connected.
          collector.emit(preferences[repository.isRealdebridConnected] ?: false)
        }
    }
}
