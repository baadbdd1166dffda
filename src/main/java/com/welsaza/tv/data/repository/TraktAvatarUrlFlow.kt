/*
 * Maps each preferences snapshot from upstream to the String stored under the repository's
 * traktAvatarUrl key, emitting null when the key is missing.
 */
package com.welsaza.tv.data.repository

class TraktAvatarUrlFlow(private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>, private val repository: UserPreferencesRepository) : kotlinx.coroutines.flow.Flow<kotlin.String?> {

    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<kotlin.String?>) = upstream.collect(object : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
        override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
            // Every upstream snapshot yields exactly one emission here, even when the avatar value
            // itself did not change.
            collector.emit(value[repository.traktAvatarUrl])
        }
    })
}
