/*
 * Maps each preferences snapshot from upstream to the String under the repository's traktUsername
 * key, passing null through when no username is stored.
 */
package com.welsaza.tv.data.repository

class TraktUsernameFlow(private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>, private val repository: UserPreferencesRepository) : kotlinx.coroutines.flow.Flow<kotlin.String?> {

    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<kotlin.String?>) = upstream.collect(object : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
        override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
            // Blank strings are emitted unchanged, and only an absent key becomes null.
            collector.emit(value[repository.traktUsername])
        }
    })
}
