/*
 * Maps each preferences snapshot from upstream to the Long under the repository's
 * traktTokenExpiresAt key, or null when unset. Nothing here compares it against the current time.
 */
package com.welsaza.tv.data.repository

class TraktTokenExpiresAtFlow(private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>, private val repository: UserPreferencesRepository) : kotlinx.coroutines.flow.Flow<kotlin.Long?> {

    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<kotlin.Long?>) = upstream.collect(object : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
        override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
            // This emit suspends until the downstream collector returns, so a slow collector also
            // holds back upstream.
            collector.emit(value[repository.traktTokenExpiresAt])
        }
    })
}
