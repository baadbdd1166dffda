/*
 * Maps each preferences snapshot from the wrapped flow to the value under realDebridApiKey,
 * emitting null when the key is absent; every collect starts a new collection of that flow.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesRepositorySpecialInlinedMap1(private val flow: Flow<Preferences>, private val repository: UserPreferencesRepository): Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect { value ->
          val preferences = value
          collector.emit(preferences[repository.realDebridApiKey])
        }
    }
}
