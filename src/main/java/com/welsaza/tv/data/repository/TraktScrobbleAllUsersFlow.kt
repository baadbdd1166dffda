/*
 * Emits, for each preferences snapshot, the Boolean under the repository's traktScrobbleAllUsers
 * key, defaulting to false so collectors never receive null.
 */
package com.welsaza.tv.data.repository

class TraktScrobbleAllUsersFlow(private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>, private val repository: UserPreferencesRepository) : kotlinx.coroutines.flow.Flow<kotlin.Boolean> {

    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<kotlin.Boolean>) = upstream.collect(object : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
        override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
            // The flow is cold, so each collect call starts a fresh collection of upstream, and
            // the result stays false while the key is absent.
            collector.emit(value[repository.traktScrobbleAllUsers] ?: false)
        }
    })
}
