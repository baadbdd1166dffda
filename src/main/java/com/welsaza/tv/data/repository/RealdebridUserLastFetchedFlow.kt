/*
 * Maps each preferences snapshot from upstream to the Long stored under the repository's
 * realdebridUserLastFetched key, or to null when that key is unset.
 */
package com.welsaza.tv.data.repository

class RealdebridUserLastFetchedFlow(private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>, private val repository: UserPreferencesRepository) : kotlinx.coroutines.flow.Flow<kotlin.Long?> {

    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<kotlin.Long?>) = upstream.collect(object : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
        override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
            // Nothing filters repeats, so a change to any unrelated key re-emits the same value.
            collector.emit(value[repository.realdebridUserLastFetched])
        }
    })
}
