/*
 * Turns each preferences snapshot from the wrapped flow into the isTorboxConnected flag, one
 * Boolean per snapshot.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesRepositorySpecialInlinedMap11(private val flow: Flow<Preferences>, private val repository: UserPreferencesRepository): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect { value ->
          val preferences = value
          // A missing key yields false, so a store that has never saved the flag reads as
          // disconnected.
          collector.emit(preferences[repository.isTorboxConnected] ?: false)
        }
    }
}
